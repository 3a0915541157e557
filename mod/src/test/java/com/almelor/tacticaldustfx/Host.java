package com.almelor.tacticaldustfx;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The example's world in a temporary run folder, driven the way a user drives it: a dedicated
 * server, or (Dist.CLIENT) the client of its integrated server, as the example without --server.
 */
final class Host {
    /** The client, booted once per JVM; null on a dedicated server. */
    static Minecraft mc;
    /** The client config file: the mod's configs stay in the run folder of the JVM's first Host. */
    static Path clientFile;
    final Path dir;
    final List<String> chat = new ArrayList<>();
    /** Server-to-client messages the player's client handled (on a dedicated server, where they run at once). */
    int delivered;
    MinecraftServer server;

    Host(Path dir) {
        this(dir, Dist.DEDICATED_SERVER);
    }

    Host(Path dir, Dist dist, String... mods) {
        this.dir = dir;
        // The first Host fixes the client file; later ones reuse it, since the mods load only once
        // per JVM.
        if (clientFile == null) {
            clientFile = dir.resolve("config/tacticaldustfx-client.toml");
        }
        // Once per JVM; later calls keep the first run folder, which only holds client configs.
        ModLoader.load(dir, dist, List.of(mods));
        start();
    }

    void start() {
        // Counted per session, so a restart starts again from 0.
        delivered = 0;
        boolean client = FMLEnvironment.dist.isClient();
        // A dedicated server unless the loaded side is the client.
        server = new MinecraftServer(dir, !client);
        server.start();
        player().chat = message -> chat.add(message.getString());
        if (client) {
            // Booted once and reused by every later Host.
            mc = mc == null ? Minecraft.boot() : mc;
            mc.join(server);
            sounds(); // those of the previous session
        } else {
            // Without a client, each message runs at once and is counted.
            player().clientHandler = task -> {
                task.run();
                delivered++;
            };
        }
    }

    ServerLevel level() {
        return server.m_129783_();
    }

    ServerPlayer player() {
        // The first player in the list is the one every helper drives.
        return server.getPlayerList().get(0);
    }

    /** Types a line as the player; returns the feedback it got. The world then ticks once, as in the console. */
    List<String> run(String line) {
        chat.clear();
        server.runCommand(line, player().createCommandSourceStack());
        tick(1);
        // A copy, so the next run's clear leaves this result as it was.
        return List.copyOf(chat);
    }

    /** Server ticks, each followed on a client by a client tick and a frame (which handles the messages). */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (mc != null) {
                mc.tick();
                // A frame at partial tick 0, which handles the messages the tick received.
                mc.frame(0F);
            }
        }
    }

    /** The player launches a projectile of that entity id along its look. */
    void shoot(String id, float speed) {
        shoot(player(), id, speed);
    }

    void shoot(ServerPlayer shooter, String id, float speed) {
        Projectile projectile = (Projectile) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(level());
        projectile.launch(shooter, speed);
        level().m_7967_(projectile);
    }

    void set(BlockPos pos, String id) {
        // Flag 3 notifies neighbours and sends the change to clients.
        level().m_7731_(pos, BlockState.parse(id), 3);
    }

    BlockState at(BlockPos pos) {
        return level().m_8055_(pos);
    }

    /** Dust layers at pos, 0 if there is no dust. */
    int layers(BlockPos pos) {
        // Any other block counts as no dust.
        return at(pos).m_60734_() instanceof DustLayerBlock ? at(pos).m_61143_(DustLayerBlock.LAYERS) : 0;
    }

    /** Edits the server config file (pairs of dotted key and value) and reloads it. */
    void config(Object... edits) {
        edit(dir.resolve("world/serverconfig/tacticaldustfx-server.toml"), edits);
    }

    /** The same for the client config file. */
    static void clientConfig(Object... edits) {
        edit(clientFile, edits);
    }

    private static void edit(Path config, Object... edits) {
        try (CommentedFileConfig file = CommentedFileConfig.of(config)) {
            file.load();
            // Keys and values alternate; an odd count fails on edits[i + 1].
            for (int i = 0; i < edits.length; i += 2) {
                file.set((String) edits[i], edits[i + 1]);
            }
            file.save();
        }
        // Reloaded only after the save, so the mod reads the new values.
        ModLoader.reloadConfigs();
    }

    void restart() {
        stop();
        start();
    }

    void stop() {
        if (mc != null) {
            // The client leaves before its server stops.
            mc.leave();
        }
        server.stop();
    }

    /** Stops, and puts the client config back to its defaults (rewritten when absent) for the next test. */
    void close() throws IOException {
        stop();
        Files.deleteIfExists(clientFile);
        ModLoader.reloadConfigs();
    }

    void rejoin() {
        // Client hosts only: mc is null on a dedicated server.
        mc.rejoin(server);
        tick(1);
    }

    /** Live particles on the client. */
    static int particles() {
        return mc.f_91061_.countsByType().values().stream().mapToInt(Integer::intValue).sum();
    }

    /** Live particles of a type, by id; the mod's own without a namespace. */
    static int particles(String type) {
        // Ids without a colon are taken as the mod's own.
        return mc.f_91061_.countsByType().getOrDefault(type.contains(":") ? type : TacticalDustFX.MOD_ID + ":" + type, 0);
    }

    /** Ids of the sounds started since the last call. */
    static List<String> sounds() {
        return mc.m_91106_().drainPlayed().stream().map(Object::toString).toList();
    }

    /** Decals drawn in the last frame, by face. */
    static Map<Direction, Integer> decals() {
        // A copy, so later frames leave the result as it was.
        return Map.copyOf(mc.m_91269_().m_110104_().drawnFaces());
    }

    /** The camera's angle offsets in the last frame, summed: 0 when the view is still (drains the sounds). */
    static double shake() {
        // Words 4, 6 and 8 of the fourth status line hold the three angle offsets.
        String[] w = mc.status().get(3).replace(',', '.').split(" "); // formatted in the default locale
        return Math.abs(Double.parseDouble(w[4])) + Math.abs(Double.parseDouble(w[6])) + Math.abs(Double.parseDouble(w[8]));
    }
}
