// Stand-in for Forge's PacketDistributor, written for this mod's calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Who receives a message; the players are worked out when the message is sent. */
public class PacketDistributor<T> {
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>(PacketDistributor::trackingChunk);
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(PacketDistributor::dimension);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>(PacketDistributor::trackingEntityAndSelf);

    private final Function<T, List<ServerPlayer>> resolver;

    private PacketDistributor(Function<T, List<ServerPlayer>> resolver) {
        this.resolver = resolver;
    }

    public PacketTarget with(Supplier<T> argument) {
        return new PacketTarget(() -> resolver.apply(argument.get()));
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        private PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** Host side: the receiving players, resolved now. */
        public List<ServerPlayer> getPlayers() {
            return players.get();
        }
    }

    private static List<ServerPlayer> trackingChunk(LevelChunk chunk) {
        if (!(chunk.m_62953_() instanceof ServerLevel level)) {
            return List.of();
        }
        ChunkPos pos = chunk.m_7697_();
        // Uses the stub player's watching check in place of Forge's lookup of the chunk's viewers
        // in the level's chunk map.
        return level.m_6907_().stream().filter(player -> player.isWatching(pos)).toList();
    }

    private static List<ServerPlayer> dimension(ResourceKey<Level> dimension) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return List.of();
        }
        return server.getPlayerList().stream()
                .filter(player -> player.m_9236_().m_46472_().equals(dimension)).toList();
    }

    private static List<ServerPlayer> trackingEntityAndSelf(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return List.of();
        }
        // Tracking is approximated by whoever watches the entity's chunk, while Forge sends to the
        // players in the entity's tracker, whose range depends on the entity type.
        ChunkPos pos = new ChunkPos(ChunkPos.m_151388_(BlockPos.m_274446_(entity.m_20182_())));
        List<ServerPlayer> players = new ArrayList<>();
        if (entity instanceof ServerPlayer self) {
            players.add(self);
        }
        level.m_6907_().stream().filter(player -> player != entity && player.isWatching(pos)).forEach(players::add);
        return players;
    }
}
