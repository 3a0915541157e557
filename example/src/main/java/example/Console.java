// The example's console: each typed line is one action of the host or the player (see README).
package example;

import java.nio.file.Path;
import java.util.List;

import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Turns each typed line into one action on a server it owns and, unless dedicated, on a client
 * joined to it. run takes the action from the first word. Most actions end with one tick(); a
 * blank line, quit, tick, walk, an unknown word and a failed line return without it. The
 * constructor registers the optional mods' entities and then calls start(), and restart calls
 * start() again while keeping the same client. Player actions act on the first player in the
 * server's list.
 */
final class Console {
    private final Path run;
    private final boolean dedicated;
    private MinecraftServer server;
    /** The client with its integrated server; null with --server. */
    private Minecraft client;

    Console(Path run, boolean dedicated) {
        this.run = run;
        this.dedicated = dedicated;
        // The optional mods' stand-ins register their guns and projectiles only when loaded.
        if (ModList.get().isLoaded("tacz")) {
            EntityKineticBullet.register();
        }
        if (ModList.get().isLoaded("superbwarfare")) {
            ProjectileEntity.register();
        }
        // Called after both registrations, so they are done before start() creates the server.
        start();
    }

    private void start() {
        server = new MinecraftServer(run, dedicated);
        server.start();
        if (!dedicated) {
            // On a restart the client is already booted, so it is reused and only joins the new
            // server.
            client = client == null ? Minecraft.boot() : client;
            client.join(server);
        }
    }

    /** Runs one line; false once the line stopped the server. */
    boolean run(String line) {
        // Trimming first keeps leading blanks from producing an empty first word. A blank line
        // still gives the single word "", which the first case takes.
        String[] w = line.trim().split("\\s+");
        // A missing word (index out of bounds), a bad number or client() on a dedicated server all
        // throw RuntimeExceptions. The catch below prints them and returns true without the
        // trailing tick.
        try {
            switch (w[0]) {
                case "" -> {
                    return true;
                }
                case "quit" -> {
                    server.stop();
                    return false;
                }
                case "tick" -> {
                    // tick N runs N ticks, one by default. Zero or a negative count runs none, and
                    // this case returns before the trailing tick.
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                        tick();
                    }
                    return true;
                }
                case "setblock" -> setblock(pos(w, 1), w[4]);
                case "block" -> System.out.println(level().m_8055_(pos(w, 1)).asString()
                        + (client == null ? "" : client.colour(pos(w, 1))));
                case "status" -> client().status().forEach(System.out::println);
                case "atlas" -> System.out.println(client().writeTexture(new ResourceLocation("tacticaldustfx", "dynamic/marks"),
                        Path.of(w[1])) ? "Wrote the decal atlas to " + w[1] : "No decal atlas yet");
                case "fps" -> client().fps = Integer.parseInt(w[1]);
                case "rejoin" -> client().rejoin(server);
                case "walk" -> {
                    // Steps are decremented before walkStep is called, so a walk whose steps all
                    // succeed ends at -1. If walkStep refuses a step, steps stays at 0 or more:
                    // with 2 steps, a refusal on the second leaves 0 and prints the message.
                    long steps = Math.round(Double.parseDouble(w[1]) / Minecraft.WALK_SPEED);
                    while (steps-- > 0 && client().walkStep()) {
                        tick();
                    }
                    if (steps >= 0) {
                        System.out.println("The player stops: a block or no ground ahead");
                    }
                    return true;
                }
                // Yaw and pitch are read only when both are given, in more than five words: "tp 1
                // 64 1 90" keeps the current yaw and pitch.
                case "tp" -> player().moveTo(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        w.length > 5 ? Float.parseFloat(w[4]) : player().m_146908_(),
                        w.length > 5 ? Float.parseFloat(w[5]) : player().m_146909_());
                case "shoot" -> shoot(w[1], w.length > 2 ? Float.parseFloat(w[2]) : 1.5F);
                case "tacz" -> tacz(w);
                case "sbw" -> {
                    require("superbwarfare");
                    // The registry id is the third word.
                    ProjectileEntity.fire(player(), new ResourceLocation(w[2]));
                }
                case "weather" -> level().m_8606_(0, 0, w[1].equals("rain"), false);
                case "reload" -> ModLoader.reloadConfigs();
                case "restart" -> {
                    // The client leaves before the server stops; start() then builds a new server,
                    // and the same client joins it.
                    if (client != null) {
                        client.leave();
                    }
                    server.stop();
                    start();
                }
                case "gametest" -> gametest();
                default -> {
                    // Only lines starting with a slash are commands; anything else is reported and
                    // gets no tick.
                    if (!w[0].startsWith("/")) {
                        System.out.println("Unknown line: " + line);
                        return true;
                    }
                    // A dedicated server takes commands at its console; otherwise the player types them.
                    server.runCommand(line.trim(), dedicated ? server.createCommandSourceStack()
                            : player().createCommandSourceStack());
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot run '" + line.trim() + "': " + e);
            return true;
        }
        // Each action is followed by one server tick and, with a client, one client tick and
        // frame.
        tick();
        return true;
    }

    int gametest() {
        // Main reads the result as the failure count, and zero means exit status 0.
        return GameTestRunner.run(level(), ModLoader.gameTestHolders(), System.out::println);
    }

    private void tick() {
        // The server ticks before the client, which draws one frame at partial tick 0 after its
        // own tick.
        server.tickServer();
        if (client != null) {
            client.tick();
            client.frame(0F);
        }
    }

    private Minecraft client() {
        if (client == null) {
            // Thrown for client-only actions; run catches it and prints the message.
            throw new IllegalStateException("no client with --server");
        }
        return client;
    }

    private void setblock(BlockPos pos, String id) {
        BlockState state = BlockState.parse(id);
        if (state == null) {
            System.out.println("Unknown block " + id);
            return;
        }
        level().m_7731_(pos, state, 3);
        System.out.println("Changed the block at " + pos.m_123344_());
    }

    /** tacz fire GUN AMMO [explosive] [ignite] | tacz eject: the shell path of TaCZ's animation, which the mixin hooks. */
    private void tacz(String[] w) {
        require("tacz");
        if (w[1].equals("eject")) {
            // Reads the static ownShells before and after one popShellFrom(0); the printed
            // difference is what that call added.
            int own = GunAnimationStateContext.ownShells;
            new GunAnimationStateContext().popShellFrom(0);
            System.out.println("Shells TaCZ threw out itself: " + (GunAnimationStateContext.ownShells - own));
        } else {
            // The flags may stand anywhere among the words; the gun is word 2 and the ammo word 3.
            var flags = List.of(w);
            EntityKineticBullet.fire(player(), new ResourceLocation(w[2]), new ResourceLocation(w[3]),
                    flags.contains("explosive"), flags.contains("ignite"));
        }
    }

    private static void require(String mod) {
        if (!ModList.get().isLoaded(mod)) {
            throw new IllegalStateException(mod + " is not loaded (--mods " + mod + ")");
        }
    }

    private void shoot(String id, float speed) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
        // An unknown id gives a null type and so a null entity, which the instanceof check rejects
        // just as it rejects a non-projectile.
        Entity entity = type == null ? null : type.m_20615_(level());
        if (!(entity instanceof Projectile projectile)) {
            System.out.println("Not a projectile: " + id);
            return;
        }
        projectile.launch(player(), speed);
        level().m_7967_(projectile);
    }

    private static BlockPos pos(String[] w, int at) {
        return new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private ServerLevel level() {
        return server.m_129783_();
    }

    private ServerPlayer player() {
        return server.getPlayerList().get(0);
    }
}
