// Stand-in for Minecraft 1.20.1's Level, written for this mod's calls and the host's world.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension"));
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("minecraft", "overworld"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;

    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    /** Block states keyed by BlockPos.asLong; an absent key is air. */
    protected final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    /** Highest non-air y per column (key: x/z packed like a chunk long), for sky checks. */
    private final Long2IntOpenHashMap tops = new Long2IntOpenHashMap();
    /** Randomly ticking blocks per 16³ section (key: section coords as a BlockPos long). */
    protected final Long2IntOpenHashMap tickingSections = new Long2IntOpenHashMap();
    protected final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    protected float oRainLevel, rainLevel, oThunderLevel, thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RandomSource random) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.f_46441_ = random;
        this.tops.defaultReturnValue(Integer.MIN_VALUE);
    }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /** Flags as vanilla: 1 notify neighbours, 2 sync clients, 16 skip neighbour shape updates. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        int y = pos.m_123342_();
        if (y < MIN_Y || y > MAX_Y) {
            return false;
        }
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) {
            return false;
        }
        loadChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        if (state.m_60795_()) {
            blocks.remove(pos.m_121878_());
        } else {
            blocks.put(pos.m_121878_(), state);
        }
        updateColumn(pos, state);
        if (old.m_60823_() != state.m_60823_()) {
            long section = new BlockPos(pos.m_123341_() >> 4, y >> 4, pos.m_123343_() >> 4).m_121878_();
            int count = tickingSections.get(section) + (state.m_60823_() ? 1 : -1);
            if (count > 0) {
                tickingSections.put(section, count);
            } else {
                tickingSections.remove(section);
            }
        }
        // Unlike Forge's Level, no neighbour's neighborChanged runs here; only the event is
        // posted, so blocks that react to neighbour updates never learn of this change.
        if ((flags & 1) != 0) {
            // Forge's patched Level posts this where vanilla notifies neighbours.
            MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, state));
        }
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.m_121945_(dir);
                BlockState neighbour = m_8055_(next);
                // The neighbour's facing toward the changed block is the opposite direction
                // (3D data values pair up as 0/1, 2/3, 4/5).
                BlockState updated = neighbour.m_60734_().m_7417_(
                        neighbour, Direction.m_122376_(dir.m_122411_() ^ 1), state, this, next, pos);
                if (updated != neighbour) {
                    // A neighbour that turns to air is destroyed (flags 3); others keep the flags
                    // minus notify and no-drops, like vanilla's updateOrDestroy.
                    setBlock(next, updated, updated.m_60795_() ? 3 : flags & ~33, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    /** Replaces the block with the fluid it holds: water where there is water (the host's only fluid), else air. */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        BlockState replacement = m_6425_(pos).m_205070_(FluidTags.f_13131_)
                ? ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "water")).m_49966_()
                : Blocks.f_50016_.m_49966_();
        return m_7731_(pos, replacement, 3 | (isMoving ? 64 : 0));
    }

    private void updateColumn(BlockPos pos, BlockState state) {
        long column = column(pos);
        int y = pos.m_123342_();
        int top = tops.get(column);
        if (!state.m_60795_() && y > top) {
            tops.put(column, y);
        } else if (state.m_60795_() && y == top) {
            int below = y - 1;
            while (below >= MIN_Y && !blocks.containsKey(new BlockPos(pos.m_123341_(), below, pos.m_123343_()).m_121878_())) {
                below--;
            }
            if (below < MIN_Y) {
                tops.remove(column);
            } else {
                tops.put(column, below);
            }
        }
    }

    private static long column(BlockPos pos) {
        return (long) pos.m_123341_() << 32 | pos.m_123343_() & 0xFFFFFFFFL;
    }

    /** Whether nothing but air lies above pos. */
    public boolean m_45527_(BlockPos pos) {
        return tops.get(column(pos)) <= pos.m_123342_();
    }

    /** Sky light: 15 under open sky, else 15 minus the distance to the nearest open column; block light from fire. */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            if (m_45527_(pos)) {
                return 15;
            }
            int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
            for (int d = 1; d < 15; d++) {
                if (m_45527_(new BlockPos(x + d, y, z)) || m_45527_(new BlockPos(x - d, y, z))
                        || m_45527_(new BlockPos(x, y, z + d)) || m_45527_(new BlockPos(x, y, z - d))) {
                    return 15 - d;
                }
            }
            return 0;
        }
        // Only fire gives block light here. It fades by one per block of Manhattan distance and is
        // searched only within 3 on each axis. Fire 2 east and 1 up gives 12, but fire 4 away
        // gives 0, where vanilla light would still reach 11.
        int light = 0;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    BlockPos at = new BlockPos(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
                    if (m_8055_(at).m_60713_(Blocks.f_50083_)) {
                        light = Math.max(light, 15 - Math.abs(dx) - Math.abs(dy) - Math.abs(dz));
                    }
                }
            }
        }
        return light;
    }

    /** Directional face shading as vanilla's overworld. */
    public float m_7717_(Direction face, boolean shade) {
        if (!shade) {
            return 1.0F;
        }
        return switch (face) {
            case UP -> 1.0F;
            case DOWN -> 0.5F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }

    // ---- chunks ----

    public boolean m_46749_(BlockPos pos) {
        int y = pos.m_123342_();
        return y >= MIN_Y && y <= MAX_Y && m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public boolean m_7232_(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    /** The chunk holding pos, loaded (empty) if it was not. */
    public LevelChunk m_46745_(BlockPos pos) {
        return loadChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public LevelChunk loadChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            onChunkLoaded(chunk);
        }
        return chunk;
    }

    protected void onChunkLoaded(LevelChunk chunk) {
    }

    public Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    // ---- time, weather, identity ----

    public long m_46467_() {
        return gameTime;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return clientSide;
    }

    /** Only server levels have a server. */
    public MinecraftServer m_7654_() {
        return null;
    }

    public float m_46722_(float partialTick) {
        return oRainLevel + (rainLevel - oRainLevel) * partialTick;
    }

    public float m_46661_(float partialTick) {
        return (oThunderLevel + (thunderLevel - oThunderLevel) * partialTick) * m_46722_(partialTick);
    }

    public void setRainLevel(float level) {
        // Unlike vanilla, which clamps the level to 0..1, any value is stored as given, so the
        // interpolated rain level can go above 1.
        oRainLevel = rainLevel = level;
    }

    public void setThunderLevel(float level) {
        // This value is not clamped either, unlike vanilla's 0..1.
        oThunderLevel = thunderLevel = level;
    }

    public boolean isRaining() {
        return m_46722_(1.0F) > 0.2F;
    }

    /** Raining and open sky above pos (the test world has no snowy biomes). */
    public boolean m_46758_(BlockPos pos) {
        return isRaining() && m_45527_(pos);
    }

    /** Client levels run no block ticks; the server level overrides this. */
    public void m_186460_(BlockPos pos, Block block, int delay) {
    }

    // ---- entities ----

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) {
            return false;
        }
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public List<Entity> entities() {
        return new ArrayList<>(entities.values());
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_19879_(), entity)) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** Ticks every entity; removed ones leave the level. */
    public void tickEntities() {
        for (Entity entity : entities()) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
            if (entity.m_213877_()) {
                removeEntity(entity);
            }
        }
    }
}
