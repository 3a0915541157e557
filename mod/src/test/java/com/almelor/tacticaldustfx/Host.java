package com.almelor.tacticaldustfx;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/** The example's world as a dedicated server in a temporary run folder, driven the way a user drives it. */
final class Host {
    final Path dir;
    final List<String> chat = new ArrayList<>();
    /** Server-to-client messages the player's client handled. */
    int delivered;
    MinecraftServer server;

    Host(Path dir) {
        this.dir = dir;
        // Once per JVM; later calls keep the first run folder, which only holds client configs.
        ModLoader.load(dir, Dist.DEDICATED_SERVER, List.of());
        start();
    }

    void start() {
        delivered = 0;
        server = new MinecraftServer(dir, true);
        server.start();
        player().chat = message -> chat.add(message.getString());
        player().clientHandler = task -> {
            task.run();
            delivered++;
        };
    }

    ServerLevel level() {
        return server.m_129783_();
    }

    ServerPlayer player() {
        return server.getPlayerList().get(0);
    }

    /** Types a line as the player; returns the feedback it got. The world then ticks once, as in the console. */
    List<String> run(String line) {
        chat.clear();
        server.runCommand(line, player().createCommandSourceStack());
        tick(1);
        return List.copyOf(chat);
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
        }
    }

    /** The player launches a projectile of that entity id along its look. */
    void shoot(String id, float speed) {
        Projectile projectile = (Projectile) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(level());
        projectile.launch(player(), speed);
        level().m_7967_(projectile);
    }

    void set(BlockPos pos, String id) {
        level().m_7731_(pos, BlockState.parse(id), 3);
    }

    BlockState at(BlockPos pos) {
        return level().m_8055_(pos);
    }

    /** Dust layers at pos, 0 if there is no dust. */
    int layers(BlockPos pos) {
        return at(pos).m_60734_() instanceof DustLayerBlock ? at(pos).m_61143_(DustLayerBlock.LAYERS) : 0;
    }

    /** Edits the server config file (pairs of dotted key and value) and reloads it. */
    void config(Object... edits) {
        try (CommentedFileConfig file = CommentedFileConfig.of(dir.resolve("world/serverconfig/tacticaldustfx-server.toml"))) {
            file.load();
            for (int i = 0; i < edits.length; i += 2) {
                file.set((String) edits[i], edits[i + 1]);
            }
            file.save();
        }
        ModLoader.reloadConfigs();
    }

    void restart() {
        server.stop();
        start();
    }
}
