// The example host: loads the mod as Forge does, then drives the test world from typed lines.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/**
 * Flags: {@code --run DIR} (default run/), {@code --server} (dedicated server, no client),
 * {@code --mods a,b} (optional mods reported as loaded), {@code --debug} (the mod's debug log) and
 * {@code --gametest} (run the mod's game tests and exit, non-zero on a failure).
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path run = Path.of("run");
        boolean dedicated = false;
        boolean gametest = false;
        List<String> mods = new ArrayList<>();
        // Log lines go to standard output so that they interleave with what the console prints.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                // A flag with a value consumes the next argument, so such a flag given last throws
                // before anything loads.
                case "--run" -> run = Path.of(args[++i]);
                case "--server" -> dedicated = true;
                case "--mods" -> mods.addAll(Arrays.asList(args[++i].split(",")));
                case "--debug" -> System.setProperty("org.slf4j.simpleLogger.log.com.almelor", "debug");
                case "--gametest" -> gametest = true;
                default -> {
                    System.err.println("Unknown flag " + args[i] + "; flags: --run DIR --server --mods a,b --debug --gametest");
                    // Exit code 2 marks a bad command line, apart from 1 for failed game tests.
                    System.exit(2);
                }
            }
        }

        // Mods load before the Console is built, because its constructor checks ModList for the
        // optional mods.
        ModLoader.load(run, dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT, mods);
        Console console = new Console(run, dedicated);
        if (gametest) {
            int failed = console.gametest();
            // The server is stopped through the console before the process exits with the test
            // result.
            console.run("quit");
            System.exit(failed == 0 ? 0 : 1);
        }
        System.out.println("Ready. Type a line (e.g. /tdfx inspect, shoot minecraft:arrow 3, tick 20, quit).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // End of input falls through to the quit below. A typed quit returns at once, so quit
        // never runs twice.
        for (String line; (line = in.readLine()) != null; ) {
            if (!console.run(line)) {
                return;
            }
        }
        console.run("quit");
    }
}
