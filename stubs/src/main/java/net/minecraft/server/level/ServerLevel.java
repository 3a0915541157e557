// Stand-in for Minecraft 1.20.1's ServerLevel, written for this mod's calls and the host's tick loop.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    /** A pending block tick; seq keeps scheduling order among ticks due together. */
    private record Scheduled(long pos, Block block, long due, long seq) {
    }

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final PriorityQueue<Scheduled> ticks = new PriorityQueue<>(
            (a, b) -> a.due != b.due ? Long.compare(a.due, b.due) : Long.compare(a.seq, b.seq));
    private record TickKey(long pos, Block block) {
    }

    /** One pending tick per position and block, as vanilla: a repeat schedule is ignored. */
    private final Set<TickKey> pending = new HashSet<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private long tickSeq;
    private boolean raining, thundering;
    private int clearTime, rainTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path worldDir, long seed) {
        super(dimension, false, RandomSource.m_216335_(seed));
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public List<ServerPlayer> m_6907_() {
        return players;
    }

    // ---- block ticks ----

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        long key = pos.m_121878_();
        if (pending.add(new TickKey(key, block))) {
            ticks.add(new Scheduled(key, block, gameTime + Math.max(delay, 0), tickSeq++));
        }
    }

    /** Runs the block ticks that are due; each runs only if its block is still there. */
    public void tickScheduled() {
        // No cap and no priority order, where vanilla runs at most 65536 block ticks a tick.
        while (!ticks.isEmpty() && ticks.peek().due <= gameTime) {
            Scheduled tick = ticks.poll();
            pending.remove(new TickKey(tick.pos, tick.block));
            BlockPos pos = BlockPos.m_122022_(tick.pos);
            BlockState state = m_8055_(pos);
            if (state.m_60713_(tick.block) && m_46749_(pos)) {
                tick.block.m_213897_(state, this, pos, f_46441_);
            }
        }
    }

    /** Three random positions per 16³ section that holds randomly ticking blocks, as vanilla's default. */
    public void tickRandom() {
        for (long section : tickingSections.keySet().toLongArray()) {
            BlockPos origin = BlockPos.m_122022_(section);
            // Always three, and every section, where vanilla reads the randomTickSpeed rule and
            // ticks only chunks with a player near.
            for (int i = 0; i < 3; i++) {
                BlockPos pos = new BlockPos(
                        (origin.m_123341_() << 4) + f_46441_.m_188503_(16),
                        (origin.m_123342_() << 4) + f_46441_.m_188503_(16),
                        (origin.m_123343_() << 4) + f_46441_.m_188503_(16));
                BlockState state = m_8055_(pos);
                if (state.m_60823_()) {
                    state.m_60734_().m_213898_(state, this, pos, f_46441_);
                }
            }
        }
    }

    // ---- weather ----

    /** setWeatherParameters: a duration of 0 keeps the weather until changed again. */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** Counts the weather down and eases the rain and thunder levels 0.01 per tick toward it. */
    public void tickWeather() {
        if (clearTime > 0 && --clearTime == 0) {
            raining = true;
        }
        // No weather cycle: vanilla rolls a new duration when a timer ends, and times thunder on
        // its own.
        if (rainTime > 0 && --rainTime == 0) {
            raining = false;
            thundering = false;
        }
        oRainLevel = rainLevel;
        rainLevel = Math.max(0.0F, Math.min(1.0F, rainLevel + (raining ? 0.01F : -0.01F)));
        oThunderLevel = thunderLevel;
        thunderLevel = Math.max(0.0F, Math.min(1.0F, thunderLevel + (thundering ? 0.01F : -0.01F)));
    }

    // ---- time, saving, chunks, players ----

    public void advanceTime() {
        gameTime++;
    }

    /** level.dat contents: game time and weather. */
    public void saveLevelData(CompoundTag tag) {
        tag.m_128356_("Time", gameTime);
        tag.m_128344_("raining", (byte) (raining ? 1 : 0));
        tag.m_128344_("thundering", (byte) (thundering ? 1 : 0));
        tag.m_128405_("clearWeatherTime", clearTime);
        tag.m_128405_("rainTime", rainTime);
        tag.m_128350_("rainLevel", rainLevel);
        tag.m_128350_("thunderLevel", thunderLevel);
    }

    public void loadLevelData(CompoundTag tag) {
        gameTime = tag.m_128454_("Time");
        m_8606_(tag.m_128451_("clearWeatherTime"), tag.m_128451_("rainTime"),
                tag.m_128445_("raining") != 0, tag.m_128445_("thundering") != 0);
        setRainLevel(tag.m_128457_("rainLevel"));
        setThunderLevel(tag.m_128457_("thunderLevel"));
    }

    /** Blocks and pending block ticks: loaded chunks, then (pos, state id) pairs, then (pos, block, delay). */
    public void saveBlocks(DataOutput out) throws IOException {
        out.writeInt(chunks.size());
        for (long chunk : chunks.keySet()) {
            out.writeLong(chunk);
        }
        out.writeInt(blocks.size());
        for (Long2ObjectMap.Entry<BlockState> entry : blocks.long2ObjectEntrySet()) {
            out.writeLong(entry.getLongKey());
            out.writeInt(Block.m_49956_(entry.getValue()));
        }
        out.writeInt(ticks.size());
        for (Scheduled tick : ticks) {
            out.writeLong(tick.pos);
            out.writeInt(Block.m_49956_(tick.block.m_49966_()));
            out.writeLong(tick.due - gameTime);
        }
    }

    /** Reads what saveBlocks wrote; placed without neighbour updates, as chunks load. */
    public void loadBlocks(DataInput in) throws IOException {
        for (int i = in.readInt(); i > 0; i--) {
            ChunkPos chunk = new ChunkPos(in.readLong());
            loadChunk(chunk.f_45578_, chunk.f_45579_);
        }
        for (int i = in.readInt(); i > 0; i--) {
            setBlock(BlockPos.m_122022_(in.readLong()), Block.m_49803_(in.readInt()), 18, 0);
        }
        for (int i = in.readInt(); i > 0; i--) {
            BlockPos pos = BlockPos.m_122022_(in.readLong());
            Block block = Block.m_49803_(in.readInt()).m_60734_();
            m_186460_(pos, block, (int) in.readLong());
        }
    }

    /** A chunk loaded while players see its position is sent to them. */
    @Override
    protected void onChunkLoaded(LevelChunk chunk) {
        for (ServerPlayer player : new ArrayList<>(players)) {
            player.watch(chunk);
        }
    }

    /** Adds a player to the level (joins like any entity) and sends it the chunks in view. */
    public void addPlayer(ServerPlayer player) {
        if (m_7967_(player)) {
            players.add(player);
            player.updateWatchedChunks(true);
        }
    }

    @Override
    public void removeEntity(Entity entity) {
        players.remove(entity);
        super.removeEntity(entity);
    }
}
