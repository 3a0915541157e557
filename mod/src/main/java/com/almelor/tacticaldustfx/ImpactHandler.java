/*
 * Validates projectile impacts on the server, limits how many each dimension accepts per tick, and
 * turns each accepted one into an Impact that is sent to clients and may settle dust or start
 * fire. Entry points first move the work onto the server thread. Each one then passes the checks
 * in hit, is classified using the per-position hit count kept in Budget, and goes through
 * dispatch. Damage marks are kept per level in HoleStore, indexed by chunk. Forge event handlers
 * prune that store every maintenance interval, drop marks whose block changed, and sync surviving
 * marks to players who start watching a chunk.
 */
package com.almelor.tacticaldustfx;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Server-authoritative impact processing.
 *
 * <p>Every impact is validated, rate-limited per dimension (with heat decay), classified, and then
 * fans out to the various server-side effects (settling dust, fire) while being sent to clients.
 *
 * <p>This class owns the server state for damage marks: bullet holes live here as chunk-indexed
 * {@link SavedData}, overlapping marks merge, marks expire, and changed blocks remove their marks.
 */
@Mod.EventBusSubscriber(modid = TacticalDustFX.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ImpactHandler {

    /** Slower impacts are ignored. */
    private static final double MIN_SPEED = 0.25D;
    /** How far through air a settled clump can fall to find support. */
    private static final int MAX_SETTLE_DROP = 5;
    /**
     * Maximum gap between hits on one block position that still counts as consecutive; older heat
     * entries are also pruned using this age.
     */
    private static final int HEAT_WINDOW_TICKS = 40;
    /**
     * Maintenance runs on game ticks evenly divisible by this value, so every 100 ticks.
     */
    private static final int MAINTENANCE_INTERVAL_TICKS = 100;

    /** Per-dimension rate-limit and heat state. Cleaned up when a level unloads. */
    private static final Map<ResourceKey<Level>, Budget> BUDGETS = new HashMap<>();

    /**
     * Incremented once per dispatched impact, always on the server thread because hit
     * re-dispatches first.
     */
    private static long processed;

    /**
     * Static-only holder; never instantiated.
     */
    private ImpactHandler() {
    }

    /**
     * Main impact entry point. Returns {@code true} if the impact was accepted (within budget and
     * eligible); effects may still no-op (e.g. fire suppressed). Accepted impacts may create/update a
     * tracked damage mark when {@link Config.Server#holes()} is enabled.
     */
    public static boolean hit(
            final ServerLevel level, final BlockHitResult hit, final Vec3 velocity,
            final Weapon weapon, final boolean incendiary) {

        // The re-dispatched call runs every check below again on the server thread, so rejection
        // happens there and the caller never learns of it.
        if (!level.m_7654_().m_18695_()) {
            // Callers can run off-thread; re-dispatch before touching world state.
            // Return value reflects acceptance into the queue, not the actual effect result.
            level.m_7654_().execute(() -> hit(level, hit, velocity, weapon, incendiary));
            return true;
        }

        // Rejections here return before the budget is touched, so ineligible impacts do not use up
        // the per-tick allowance.
        final Config.Server cfg = Config.server();
        // Speed is the velocity's length, used below to normalize the direction, so the MIN_SPEED
        // check also prevents dividing by zero.
        final double speed = velocity.m_82553_();
        final BlockPos pos = hit.m_82425_();
        if (!cfg.enabled()
                || speed < MIN_SPEED
                || !level.m_46749_(pos)) {
            return false;
        }

        // Air and the mod's own dust layers are never valid targets, which stops dust from marking
        // or piling on itself.
        final BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_60734_() instanceof DustLayerBlock) {
            return false;
        }
        // The budget is consumed only here, after every cheap eligibility check has passed.
        if (!budget(level).tryAcquire(level, cfg)) {
            return false;
        }

        // Unit direction of travel; safe to divide because speed is at least MIN_SPEED.
        final Vec3 dir = velocity.m_82490_(1.0D / speed);
        final Direction face = hit.m_82434_();
        final Surface surface = Surface.of(state);
        // Absolute cosine between the travel direction and the face normal: 1.0 for a head-on hit,
        // near 0 for a grazing one.
        final double alignment = Math.abs(dir.m_82526_(Vec3.m_82528_(face.m_122436_())));
        // Counted only after the budget accepted the hit, so rejected hits never add heat to a
        // position.
        final int hits = budget(level).registerHit(level, pos);
        final Impact.Kind kind = Impact.Kind.resolve(surface, weapon, speed, alignment, hits, level.f_46441_);
        final Vec3 point = hit.m_82450_();
        // Samples the fluid 0.05 blocks out from the hit point along the face normal, in the space
        // in front of the face rather than inside the struck block.
        final boolean underwater = level.m_6425_(
                BlockPos.m_274446_(point.m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.05D)))).m_205070_(FluidTags.f_13131_);

        // The random value comes from the level's random source, so repeated hits on one spot
        // differ.
        final Impact impact = new Impact(
                point, pos.m_7949_(), face, state, surface, kind, weapon,
                intensity(weapon, kind, speed), dir, level.f_46441_.m_188502_(), underwater, incendiary);
        dispatch(level, impact, cfg);
        return true;
    }

    /**
     * Impact from server-side code without a projectile. Synthesizes a projectile direction so
     * every event funnels through {@link #hit}; the position is jittered so repeated hits don't
     * produce identical bullet holes.
     */
    public static boolean simulate(
            final ServerLevel level, final BlockPos pos, final Direction face, final Weapon weapon) {

        // Outward unit normal of the struck face.
        final Vec3 normal = Vec3.m_82528_(face.m_122436_());
        // Random offset scaled by 0.18 so repeated simulated hits land at different spots on the
        // face.
        final Vec3 jitter = new Vec3(
                level.f_46441_.m_188583_(),
                level.f_46441_.m_188583_(),
                level.f_46441_.m_188583_()).m_82490_(0.18D);
        // Block center plus half the normal lies on the face plane; subtracting the jitter's
        // component along the normal keeps the offset in that plane. For an UP face and jitter
        // (0.1, 0.05, -0.02), the point moves by (0.1, 0, -0.02).
        final Vec3 point = Vec3.m_82512_(pos)
                .m_82549_(normal.m_82490_(0.5D))
                .m_82549_(jitter.m_82546_(normal.m_82490_(jitter.m_82526_(normal))));
        // Travel points into the face at the weapon's nominal speed, tilted slightly by half the
        // jitter; a SNIPER hit gets speed 14 along the inward normal.
        final Vec3 velocity = normal.m_82490_(-speedOf(weapon)).m_82549_(jitter.m_82490_(0.5D));
        return hit(level, new BlockHitResult(point, face, pos, false), velocity, weapon, false);
    }

    /** Total impacts processed since server start; for diagnostics. */
    public static long processedCount() {
        // Counts dispatched impacts only: queued re-dispatches and rejected hits are not included.
        return processed;
    }

    public static int holeCount(final ServerLevel level) {
        // Reads the running counter that add, remove and load keep in step with the deques, rather
        // than walking every chunk.
        return HoleStore.of(level).size;
    }

    public static boolean hasHoleAt(final ServerLevel level, final BlockPos pos) {
        // Searches only the chunk holding pos; marks that have expired but have not yet been
        // purged by maintenance still count.
        return HoleStore.of(level).inChunk(ChunkPos.m_151388_(pos)).stream()
                .anyMatch(tracked -> tracked.hole().blockPos().equals(pos));
    }

    /**
     * Empties every chunk at once and tells all clients to drop their marks; the count returned is
     * taken before clearing.
     */
    public static int clearHoles(final ServerLevel level) {
        final HoleStore store = HoleStore.of(level);
        final int removed = store.size;
        store.byChunk.clear();
        store.size = 0;
        // Flags the store as changed so the empty state replaces the saved marks.
        store.m_77762_();
        Network.sendClearHoles(level);
        return removed;
    }

    /**
     * Runs on the server thread with an impact that has already been accepted; each effect below
     * is independent of the others.
     */
    private static void dispatch(final ServerLevel level, final Impact impact, final Config.Server cfg) {
        Impact.Hole serializableHole = null;
        // serializableHole stays null when marks are disabled or the face is too small, and the
        // network message then carries no hole.
        if (cfg.holes()) {
            final AABB bounds = faceBounds(level, impact);
            final Impact.Hole provisional = bounds == null
                    ? null
                    : Impact.Hole.create(impact, cfg.holeLifetimeTicks(), bounds);
            // The store may merge the new mark with an overlapping one, so the grown mark it
            // returns is what clients receive.
            if (provisional != null) {
                serializableHole = HoleStore.of(level).add(
                        provisional, impact.state().m_60734_(), level.m_46467_(), cfg.holesPerChunk());
            }
        }
        // Residue and fire are skipped underwater, while the impact itself is still sent and
        // counted.
        if (cfg.residue() && !impact.underwater()) {
            depositResidue(level, impact);
        }
        if (cfg.fire() && !impact.underwater()) {
            ignite(level, impact, cfg);
        }
        Network.sendImpact(level, impact, serializableHole);
        processed++;
        TacticalDustFX.LOGGER.debug(
                "Impact {} {} on {} at {} (intensity {})",
                impact.weapon(), impact.kind(), impact.surface(), impact.blockPos(), impact.intensity());
    }

    /** Returns the block's bounds if the hit face is large enough to carry a mark. */
    @Nullable
    private static AABB faceBounds(final ServerLevel level, final Impact impact) {
        // Takes the block's shape at the hit position; an empty shape has nothing to carry a mark.
        final VoxelShape shape = impact.state().m_60812_(level, impact.blockPos());
        if (shape.m_83281_()) {
            return null;
        }
        final AABB bounds = shape.m_83215_();
        final Direction.Axis axis = impact.face().m_122434_();
        // Picks the two extents that lie in the face plane, depending on the face's axis, and
        // multiplies them into the face area.
        final double width = axis == Direction.Axis.X ? bounds.m_82385_() : bounds.m_82362_();
        final double height = axis == Direction.Axis.Y ? bounds.m_82385_() : bounds.m_82376_();
        // Requires at least 0.2 of a full face: a full cube face gives 1.0 and is kept, a 1 ×
        // 0.125 sliver gives 0.125 and is rejected.
        return width * height >= 0.2D ? bounds : null;
    }

    // ----------------------------------------------------------------------------------------
    // Settling dust
    // ----------------------------------------------------------------------------------------

    private static void depositResidue(final ServerLevel level, final Impact impact) {
        // Explosive hits always leave residue, even on surfaces that are not marked as dusty.
        final boolean explosive = impact.kind() == Impact.Kind.EXPLOSIVE;
        if (!impact.surface().residue() && !explosive) {
            return;
        }

        // Gentler hits leave less settled dust; kinetic hits get a soft chance floor and ceiling.
        final float chance = explosive || impact.kind() == Impact.Kind.BURST
                ? 1.0F
                : Mth.m_14036_(
                        0.30F * impact.intensity() * impact.surface().dustiness(), 0.05F, 0.85F);
        // With intensity 1.0 and dustiness 0.5 the chance is 0.15, so about 85% of such hits leave
        // no dust; explosive and burst hits always pass.
        if (level.f_46441_.m_188501_() > chance) {
            return;
        }

        // No deposit happens when nothing within MAX_SETTLE_DROP below the face can hold dust.
        final BlockPos target = findSettlingSpot(level, impact.blockPos(), impact.face());
        if (target != null) {
            // Explosive hits deposit 2 plus a random bonus, burst hits 2, and every other kind 1.
            final int amount = explosive
                    ? 2 + level.f_46441_.m_188503_(2)
                    : impact.kind() == Impact.Kind.BURST
                            ? 2
                            : 1;
            TacticalDustFX.DUST_LAYER.get().deposit(level, target, amount);
        }
    }

    /**
     * Finds a valid resting spot for settling dust: either an existing dust layer (merge) or air
     * with a solid face-up support below. Returns null if debris has nothing to sit on.
     */
    @Nullable
    private static BlockPos findSettlingSpot(final ServerLevel level, final BlockPos hitPos, final Direction face) {
        // The search starts in the block directly in front of the struck face, which is the open
        // side.
        final BlockPos.MutableBlockPos cursor = hitPos.m_121945_(face).m_122032_();
        // Checks at most MAX_SETTLE_DROP positions going down. For a wall hit three blocks above a
        // solid floor, positions 3 and 2 are open air and position 1, which sits on the floor, is
        // returned.
        for (int step = 0; step < MAX_SETTLE_DROP; step++) {
            final BlockState state = level.m_8055_(cursor);
            // An existing dust layer is returned so the new deposit merges into it instead of
            // stacking a new block.
            if (state.m_60713_(TacticalDustFX.DUST_LAYER.get())) {
                return cursor.m_7949_();
            }
            // Any other non-air block in the way stops the fall without a result.
            if (!state.m_60795_()) {
                return null; // blocked
            }
            final BlockPos below = cursor.m_7495_();
            // Air counts only if the block below offers a sturdy upward face; on an UP-face hit
            // that block is the struck block itself.
            if (level.m_8055_(below).m_60783_(level, below, Direction.UP)) {
                return cursor.m_7949_();
            }
            cursor.m_122173_(Direction.DOWN);
        }
        return null;
    }

    // ----------------------------------------------------------------------------------------
    // Fire
    // ----------------------------------------------------------------------------------------

    private static void ignite(final ServerLevel level, final Impact impact, final Config.Server cfg) {
        // Incendiary rounds use their own chance whatever the impact kind; non-incendiary hits can
        // ignite only when explosive.
        double chance;
        if (impact.incendiary()) {
            chance = cfg.incendiaryChance();
        } else if (impact.kind() == Impact.Kind.EXPLOSIVE) {
            // Explosive hits on flammable surfaces get twice the configured chance.
            chance = cfg.explosiveChance() * (impact.surface().flammable() ? 2.0D : 1.0D);
        } else {
            return;
        }

        // The random roll is in [0, 1), so a chance of 0 never ignites and a chance of 1 always
        // does.
        if (level.f_46441_.m_188500_() >= chance) {
            return;
        }

        // Fire is placed in the open block in front of the struck face.
        final BlockPos firePos = impact.blockPos().m_121945_(impact.face());
        // A horizontal face is passed along as the direction; a vertical face falls back to NORTH.
        final Direction portalAxisGuess = impact.face().m_122434_().m_122479_()
                ? impact.face() : Direction.NORTH;
        // The fire block's own placement check decides whether fire fits here, so blocked or
        // unsuitable spots are skipped without error.
        if (BaseFireBlock.m_49255_(level, firePos, portalAxisGuess)) {
            level.m_7731_(firePos, BaseFireBlock.m_49245_(level, firePos), 11);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Intensity
    // ----------------------------------------------------------------------------------------

    private static float intensity(final Weapon weapon, final Impact.Kind kind, final double speed) {
        // Speed contributes 0.55 plus 0.09 per unit of speed, kept within [0.5, 1.4]: speed 6
        // gives 1.09, while speed 10 would give 1.45 and is capped to 1.4.
        final float speedFactor = (float) Mth.m_14008_(0.55D + speed * 0.09D, 0.5D, 1.4D);
        // The switch expression has no default, so adding a new Kind will not compile until it is
        // given a factor here.
        final float kindFactor = switch (kind) {
            case EXPLOSIVE -> 1.0F;
            case BURST -> 1.35F;
            case PENETRATION -> 1.1F;
            case SOFT -> 0.85F;
            case RICOCHET -> 0.8F;
            case HARD -> 1.0F;
        };
        // Weapon base times both factors, clamped: base 1.0 at speed 6 on a BURST gives 1.09 ×
        // 1.35 ≈ 1.47.
        return Mth.m_14036_(weapon.intensity() * speedFactor * kindFactor, 0.15F, 3.5F);
    }

    private static double speedOf(final Weapon weapon) {
        // Used only by simulate to build a velocity; weapons not listed fall to the default of 10.
        return switch (weapon) {
            case SNIPER -> 14.0D;
            case SHOTGUN -> 7.0D;
            case PISTOL -> 6.0D;
            case THROWN -> 1.5D;
            case BOW -> 3.0D;
            default -> 10.0D;
        };
    }

    /**
     * Budgets are created lazily per dimension key and discarded on level unload or server stop.
     */
    private static Budget budget(final ServerLevel level) {
        return BUDGETS.computeIfAbsent(level.m_46472_(), key -> new Budget());
    }

    // ----------------------------------------------------------------------------------------
    // Budget: per-dimension rate-limit and heat state
    // ----------------------------------------------------------------------------------------

    private static final class Budget {
        /** Block position to (last hit tick << 8 | recent hit count). */
        private final Long2LongOpenHashMap heat = new Long2LongOpenHashMap();
        /**
         * Starts at a value no game time will equal, so the first tryAcquire always resets the
         * counter.
         */
        private long tick = Long.MIN_VALUE;
        /**
         * Number of impacts accepted during the tick stored in tick.
         */
        private int used;

        /**
         * A fixed-window limiter: the counter resets whenever game time moves on. With a limit of
         * 3, the fourth call within one tick returns false.
         */
        boolean tryAcquire(final ServerLevel level, final Config.Server cfg) {
            final long now = level.m_46467_();
            if (this.tick != now) {
                this.tick = now;
                this.used = 0;
            }
            if (this.used >= cfg.maxImpactsPerTick()) {
                return false;
            }
            this.used++;
            return true;
        }

        /**
         * Returns the consecutive hit count at pos, including this hit, within the heat window.
         */
        int registerHit(final ServerLevel level, final BlockPos pos) {
            final long now = level.m_46467_();
            // A missing key reads as 0, which the next check treats the same as a stale entry.
            final long packed = this.heat.get(pos.m_121878_());
            // Hits at tick 1000 then 1030 are 30 ticks apart, within the window, so the count
            // carries on; a hit at 1050 after one at 1000 starts again from zero.
            final int previous = packed == 0L || now - (packed >>> 8) > HEAT_WINDOW_TICKS
                    ? 0
                    : (int) (packed & 0xFF);
            // Capped at 255 so the count fits in the low 8 bits of the packed value.
            final int hits = Math.min(255, previous + 1);
            // Stores tick and count in one long: tick 1000 with count 2 is packed as (1000 << 8) |
            // 2 = 256002.
            this.heat.put(pos.m_121878_(), (now << 8) | hits);
            return hits;
        }
    }

    // ----------------------------------------------------------------------------------------
    // HoleStore: chunk-indexed SavedData
    // ----------------------------------------------------------------------------------------

    /**
     * Serializable hole storage indexed by chunk. Overlapping marks on the same face merge, marks
     * expire individually, and are removed when their backing block stops being the same block.
     */
    private static final class HoleStore extends SavedData {
        /**
         * Key under which the level's saved data keeps this store.
         */
        private static final String DATA_NAME = "tacticaldustfx_bullet_holes";

        /**
         * Packed chunk position to marks in insertion order, oldest first, which add relies on
         * when evicting from the front.
         */
        private final Long2ObjectOpenHashMap<ArrayDeque<Tracked>> byChunk = new Long2ObjectOpenHashMap<>();
        /**
         * Total marks across all chunks, adjusted by every path that adds or removes a mark.
         */
        private int size;

        /**
         * Returns the level's existing store, loading it with load or creating an empty one the
         * first time it is asked for.
         */
        static HoleStore of(final ServerLevel level) {
            return level.m_8895_().m_164861_(HoleStore::load, HoleStore::new, DATA_NAME);
        }

        /**
         * Inserts a mark into its chunk, merging it with an overlapping unexpired mark on the same
         * block face, then enforcing the per-face and per-chunk caps; returns the mark actually
         * stored.
         */
        Impact.Hole add(
                final Impact.Hole hole, final Block block, final long now, final int maxPerChunk) {
            ArrayDeque<Tracked> marks = this.byChunk.computeIfAbsent(
                    ChunkPos.m_151388_(hole.blockPos()), key -> new ArrayDeque<>());
            Impact.Hole merged = hole;
            Tracked oldestOnFace = null;
            int marksOnFace = 0;
            // Only unexpired marks on the same block and face are considered; expired ones stay
            // until maintenance or the chunk cap removes them.
            for (final var entries = marks.iterator(); entries.hasNext();) {
                final Tracked existing = entries.next();
                if (existing.expired(now)
                        || !existing.hole().blockPos().equals(hole.blockPos())
                        || existing.hole().face() != hole.face()) {
                    continue;
                }
                // The first overlap wins: the existing mark is absorbed into the new one and the
                // scan stops.
                if (existing.hole().overlaps(hole)) {
                    merged = hole.growFrom(existing.hole());
                    entries.remove();
                    this.size--;
                    // After a merge the face already lost one mark, so the per-face cap below is
                    // skipped.
                    oldestOnFace = null;
                    break;
                }
                // The first matching mark found is the oldest, because the deque is kept in
                // insertion order.
                if (marksOnFace++ == 0) {
                    oldestOnFace = existing;
                }
            }
            // If the face is already at MAX_PER_FACE, dropping its oldest mark keeps the count at
            // the cap once the new mark is added.
            if (oldestOnFace != null && marksOnFace >= Impact.Hole.MAX_PER_FACE) {
                marks.remove(oldestOnFace);
                this.size--;
            }

            // Evicts from the front, oldest first and whatever their face, until there is room;
            // with a cap of 4 and four marks stored, one is dropped before the add.
            while (marks.size() >= maxPerChunk) {
                marks.pollFirst();
                this.size--;
            }
            // Merged marks are re-added at the back with the current tick, so a merge also
            // restarts the mark's lifetime.
            marks.addLast(new Tracked(merged, block, now));
            this.size++;
            this.m_77762_();
            return merged;
        }

        /** Removes tracked holes in one chunk that match the predicate; returns their positions. */
        List<BlockPos> remove(final long chunk, final Predicate<Tracked> staleCheck) {
            final ArrayDeque<Tracked> marks = this.byChunk.get(chunk);
            if (marks == null) {
                return List.of();
            }
            final List<BlockPos> removed = new ArrayList<>(0);
            // List.add always returns true, so the predicate alone decides removal while the
            // positions are recorded in the same pass.
            marks.removeIf(tracked -> staleCheck.test(tracked) && removed.add(tracked.hole().blockPos()));
            if (!removed.isEmpty()) {
                this.size -= removed.size();
                // Empty chunks are dropped from the index so maintenance and onBlockUpdate skip
                // them later.
                if (marks.isEmpty()) {
                    this.byChunk.remove(chunk);
                }
                this.m_77762_();
            }
            return removed;
        }

        /** Returns an immutable snapshot for send or diagnostic iteration. */
        List<Tracked> inChunk(final long chunk) {
            // Returns a copy, so callers can iterate while the store is changed.
            final ArrayDeque<Tracked> marks = this.byChunk.get(chunk);
            return marks == null ? List.of() : List.copyOf(marks);
        }

        /**
         * Flattens every chunk into one list; each hole tag also records its creation tick and the
         * registry id of its block.
         */
        @Override
        public CompoundTag m_7176_(final CompoundTag tag) {
            final ListTag list = new ListTag();
            for (final var marks : this.byChunk.values()) {
                for (final Tracked tracked : marks) {
                    final CompoundTag holeTag = tracked.hole().save();
                    holeTag.m_128356_("created", tracked.createdAt());
                    holeTag.m_128359_("block", String.valueOf(ForgeRegistries.BLOCKS.getKey(tracked.block())));
                    list.add(holeTag);
                }
            }
            tag.m_128365_("holes", list);
            return tag;
        }

        private static HoleStore load(final CompoundTag tag) {
            final HoleStore store = new HoleStore();
            // Reads each entry of the saved holes list as a compound tag.
            for (final Tag element : tag.m_128437_("holes", 10)) {
                final CompoundTag holeTag = (CompoundTag) element;
                final ResourceLocation id =
                        ResourceLocation.m_135820_(holeTag.m_128461_("block"));
                // An id that does not parse yields null, and the entry is then skipped instead of
                // failing the whole load.
                final Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
                // Entries without a "mark" key are skipped.
                if (block != null && holeTag.m_128441_("mark")) {
                    final Impact.Hole hole = Impact.Hole.load(holeTag);
                    // The chunk index is rebuilt from each hole's own position; marks keep their
                    // saved order within a chunk.
                    store.byChunk.computeIfAbsent(ChunkPos.m_151388_(hole.blockPos()), key -> new ArrayDeque<>())
                            .addLast(new Tracked(hole, block, holeTag.m_128454_("created")));
                    store.size++;
                }
            }
            return store;
        }

        /**
         * Pairs a mark with the block it was made on and the game tick it was created, which
         * drives both expiry and stale-block checks.
         */
        record Tracked(Impact.Hole hole, Block block, long createdAt) {
            /**
             * A mark created at tick 1000 with a lifetime of 600 counts as expired from tick 1600
             * on.
             */
            boolean expired(final long now) {
                return now - this.createdAt >= this.hole.lifetimeTicks();
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    // Event handlers
    // ----------------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLevelTick(final TickEvent.LevelTickEvent event) {
        // Server levels only, once per tick at the end phase.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        final long now = level.m_46467_();
        // Maintenance work is spread out to every MAINTENANCE_INTERVAL_TICKS game ticks.
        if (now % MAINTENANCE_INTERVAL_TICKS != 0L) {
            return;
        }

        final Budget budget = BUDGETS.get(level.m_46472_());
        if (budget != null) {
            // Prunes heat entries older than the heat window, which registerHit would treat as
            // zero anyway, so the map does not keep every position ever hit.
            budget.heat.long2LongEntrySet().removeIf(entry -> now - (entry.getLongValue() >>> 8) > HEAT_WINDOW_TICKS);
        }

        final HoleStore store = HoleStore.of(level);
        // Iterates over a copy of the keys because remove can delete chunk entries during the
        // loop.
        for (final long chunk : store.byChunk.keySet().toLongArray()) {
            final boolean loaded = level.m_7232_(ChunkPos.m_45592_(chunk), ChunkPos.m_45602_(chunk));
            // Block checks only run in loaded chunks, so marks in unloaded chunks survive until
            // they expire.
            final List<BlockPos> stale = store.remove(
                    chunk, tracked -> loaded && !level.m_8055_(tracked.hole().blockPos()).m_60713_(tracked.block()));
            // Expired marks are removed without a network message, unlike blocks that changed.
            store.remove(chunk, tracked -> tracked.expired(now));
            if (!stale.isEmpty()) {
                Network.sendRemovedHoles(level, stale);
            }
        }
    }

    @SubscribeEvent
    public static void onChunkWatch(final ChunkWatchEvent.Watch event) {
        final LevelChunk watchedChunk = event.getChunk();
        // Skipped when hole syncing is off or the chunk does not belong to a server level.
        if (!Config.server().syncHoles() || !(watchedChunk.m_62953_() instanceof ServerLevel level)) {
            return;
        }

        final long now = level.m_46467_();
        final List<Impact.Hole> holes = new ArrayList<>();
        // Expired marks that maintenance has not yet purged are filtered out here, so players
        // never receive them.
        for (final HoleStore.Tracked tracked : HoleStore.of(level).inChunk(watchedChunk.m_7697_().m_45588_())) {
            if (!tracked.expired(now)) {
                // The age is clamped to Integer.MAX_VALUE before narrowing so a very large tick
                // difference cannot wrap to a negative value.
                holes.add(tracked.hole().withAge(
                        (int) Math.min(Integer.MAX_VALUE, now - tracked.createdAt())));
            }
        }
        // No packet is sent for chunks without live marks.
        if (!holes.isEmpty()) {
            final ServerPlayer player = event.getPlayer();
            Network.sendHoles(player, watchedChunk.m_7697_(), holes);
        }
    }

    @SubscribeEvent
    public static void onBlockUpdate(final BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        final BlockPos updated = event.getPos();
        final long chunk = ChunkPos.m_151388_(updated);
        final HoleStore store = HoleStore.of(level);
        // The common case of a chunk without marks returns before any list is walked.
        if (!store.byChunk.containsKey(chunk)) {
            return;
        }
        final BlockState newState = event.getState();
        // Only marks at the exact position whose block is no longer the recorded one are removed;
        // replacing a block with the same block keeps its marks.
        final List<BlockPos> removed = store.remove(chunk, tracked ->
                tracked.hole().blockPos().equals(updated) && !newState.m_60713_(tracked.block()));
        if (!removed.isEmpty()) {
            // Sends the position once even when several marks there, on different faces, were
            // removed.
            Network.sendRemovedHoles(level, List.of(updated));
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(final LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Only the rate-limit and heat state is dropped; marks stay in the level's saved data.
            BUDGETS.remove(level.m_46472_());
        }
    }

    @SubscribeEvent
    public static void onTagsUpdated(final TagsUpdatedEvent event) {
        Surface.invalidate();
    }

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        DustCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        // The static map outlives a server in the same process, so it is cleared to avoid carrying
        // budgets into the next one.
        BUDGETS.clear();
    }
}
