// Stand-in for Minecraft 1.20.1's ServerPlayer, written for this mod's calls and the host's player.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkWatchEvent;

public class ServerPlayer extends Player {
    /** View distance in chunks (host constant). */
    public static final int VIEW_DISTANCE = 10;

    /** Runs network handlers on this player's client; null when it has no client in this process. */
    public Consumer<Runnable> clientHandler;
    /** Where this player's chat (command feedback) goes; the example may replace it. */
    public Consumer<Component> chat = message -> System.out.println(message.getString());

    private final MinecraftServer server;
    private final int permissionLevel;
    /** Chunks already sent to this player (ChunkPos longs). */
    private final LongSet watched = new LongOpenHashSet();
    private long lastChunk = Long.MIN_VALUE;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) m_9236_();
    }

    /** Whether the chunk is within view distance of this player, which is still in its level. */
    public boolean isWatching(ChunkPos pos) {
        ChunkPos own = new ChunkPos(net.minecraft.core.BlockPos.m_274446_(m_20182_()));
        return !m_213877_() && serverLevel().m_6907_().contains(this)
                && Math.max(Math.abs(pos.f_45578_ - own.f_45578_), Math.abs(pos.f_45579_ - own.f_45579_)) <= VIEW_DISTANCE;
    }

    /** Sends a loaded chunk once it is in view: Forge's ChunkWatchEvent.Watch. */
    void watch(LevelChunk chunk) {
        if (isWatching(chunk.m_7697_()) && watched.add(chunk.m_7697_().m_45588_())) {
            MinecraftForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(this, chunk, serverLevel()));
        }
    }

    /** After a move into another chunk (or when forced): forget chunks out of view, send new ones. */
    public void updateWatchedChunks(boolean force) {
        long chunk = new ChunkPos(net.minecraft.core.BlockPos.m_274446_(m_20182_())).m_45588_();
        if (!force && chunk == lastChunk) {
            return;
        }
        lastChunk = chunk;
        // Dropped silently; Forge posts ChunkWatchEvent.UnWatch when a chunk leaves view.
        watched.removeIf((long key) -> !isWatching(new ChunkPos(key)));
        for (LevelChunk loaded : serverLevel().loadedChunks().toArray(new LevelChunk[0])) {
            watch(loaded);
        }
    }

    /** Rejoin: every chunk in view is sent again. */
    public void resendChunks() {
        watched.clear();
        updateWatchedChunks(true);
    }

    @Override
    public void m_20343_(double x, double y, double z) {
        super.m_20343_(x, y, z);
        if (watched != null) {
            updateWatchedChunks(false);
        }
    }

    /** Feet-anchored source at the player's position and rotation, feedback to its chat. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(message -> chat.accept(message), m_20182_(),
                new Vec2(m_146909_(), m_146908_()), serverLevel(), permissionLevel, name(),
                Component.m_237113_(name()), server, this);
    }
}
