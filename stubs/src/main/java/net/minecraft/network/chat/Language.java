// Stand-in for Minecraft 1.20.1's en_us Language, written for this mod's calls.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import java.io.File;
import java.io.Reader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Host side: the en_us translations of every namespace on the class path. */
public final class Language {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static Map<String, String> table;

    private Language() {
    }

    /** The translation, or the key itself when there is none, as vanilla shows unknown keys. */
    public static synchronized String get(String key) {
        // Filled once, from en_us files on the class path only; unlike vanilla, no other selected
        // language or resource pack is read, and the table never reloads.
        if (table == null) {
            table = new HashMap<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                load(Path.of(entry));
            }
        }
        return table.getOrDefault(key, key);
    }

    /** Fills %s, %1$s and %% like vanilla; a broken format is shown unformatted, as vanilla does. */
    public static String format(String key, Object... args) {
        String template = get(key);
        Matcher matcher = FORMAT.matcher(template);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        while (matcher.find()) {
            out.append(template, last, matcher.start());
            last = matcher.end();
            if (matcher.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int arg = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (!matcher.group(2).equals("s") || arg >= args.length) {
                return template;
            }
            out.append(args[arg] instanceof Component c ? c.getString() : String.valueOf(args[arg]));
        }
        return out.append(template.substring(last)).toString();
    }

    /** Reads assets/<namespace>/lang/en_us.json from a class-path directory or jar. */
    private static void load(Path entry) {
        try (FileSystem jar = Files.isRegularFile(entry) ? FileSystems.newFileSystem(entry) : null) {
            Path assets = (jar != null ? jar.getPath("/") : entry).resolve("assets");
            if (!Files.isDirectory(assets)) {
                return;
            }
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            table.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Could not read language files from {}", entry, e);
        }
    }
}
