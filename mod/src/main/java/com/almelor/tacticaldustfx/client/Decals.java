package com.almelor.tacticaldustfx.client;

import com.almelor.tacticaldustfx.Config;
import com.almelor.tacticaldustfx.Impact;
import com.almelor.tacticaldustfx.Surface;
import com.almelor.tacticaldustfx.TacticalDustFX;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Hole and footprint decals.
 *
 * All decals share one dynamic texture atlas split into 16x16 slots; a slot is taken per
 * decal and returned when the decal goes, so there is no per-decal texture or draw call.
 * Light is captured when a decal is made and refreshed every LIGHT_REFRESH_INTERVAL ticks.
 *
 * Every effect is a small mask of paint values, and paint()'s ranges are its semantics:
 * 0 is nothing, 1 is neutral, above 1 brightens, below 1 darkens, negative is a special
 * (-2 glass core, -1 crack).
 *
 * Colours are sampled from the block's own texture for the face, so the decal matches
 * the surface it sits on.
 */
public final class Decals {

    private Decals() {
    }

    private static final ResourceLocation ATLAS = TacticalDustFX.id("dynamic/marks");
    private static final int ATLAS_SIZE = 1024;
    private static final int SLOT = 16;
    private static final int SLOTS_PER_ROW = ATLAS_SIZE / SLOT;
    private static final int SLOT_COUNT = SLOTS_PER_ROW * SLOTS_PER_ROW;
    private static final double PIXEL = 1.0 / 16.0;
    private static final int MAX_FOOTPRINTS = 512;
    private static final float LIFT = 0.0008f;
    private static final float LIFT_STEP = 0.0004f;
    private static final int LIFT_LAYERS = 6;
    private static final float FADE_SHARE = 0.2f;
    private static final int VALIDATION_SLICES = 10;
    private static final int LIGHT_REFRESH_INTERVAL = 20;

    // Special paint values.
    private static final float NONE = 0f;
    private static final float CRACK = -1f;
    private static final float GLASS_CORE = -2f;

    private static final List<Mark> HOLES = new ArrayList<>();
    private static final List<Mark> FOOTPRINTS = new ArrayList<>();
    private static final BitSet USED = new BitSet(SLOT_COUNT);

    @Nullable
    private static DynamicTexture texture;
    private static long ticks;
    private static int nextLayer;

    // --- mutation ------------------------------------------------------------------

    static void addHole(ClientLevel level, Impact.Hole hole) {
        Config.Client config = Config.client();
        if (!config.holes() || hole.ageTicks() >= hole.lifetimeTicks()) {
            return;
        }
        // A resend of the same impact replaces the old decal rather than doubling it.
        remove(HOLES, mark -> mark.hole != null && mark.hole.samePlace(hole));
        // Cap the stack on one face by dropping its oldest decal.
        Mark oldestOnFace = null;
        int onFace = 0;
        for (Mark mark : HOLES) {
            if (mark.hole != null && mark.pos.equals(hole.blockPos()) && mark.face == hole.face()) {
                // HOLES stays in insertion order, so the first match is the oldest one on this
                // face.
                if (onFace++ == 0) {
                    oldestOnFace = mark;
                }
            }
        }
        if (oldestOnFace != null && onFace >= LIFT_LAYERS) {
            Mark oldest = oldestOnFace;
            remove(HOLES, mark -> mark == oldest);
        }

        BlockState state = level.m_8055_(hole.blockPos());
        // Scorches use the full 16-cell slot, and every other hole mark uses an 8x8 mask.
        int cell = hole.mark() == Surface.Mark.SCORCH ? SLOT : 8;
        // An upright face tells the mask which way is up, so the rim's shaded side
        // lands on the correct side of the hole.
        float[] mask = holeMask(hole, cell, verticalSign(hole.face()));
        Mark mark = Mark.create(level, hole.blockPos(), state, hole.face(), hole.position(),
                cell, mask, hole, ticks - hole.ageTicks(), hole.lifetimeTicks(), nextLayer++);
        if (mark != null) {
            HOLES.add(mark);
        }
        // HOLES is kept oldest-first, so overflow trims from the front. Each removal returns the
        // decal's atlas slot.
        while (HOLES.size() > config.maxHoles()) {
            free(HOLES.remove(0));
        }
    }

    /** Rebuilds the chunk's hole decals from the given list. */
    static void replaceChunk(ClientLevel level, ChunkPos chunk, List<Impact.Hole> holes) {
        remove(HOLES, mark -> inChunk(mark, chunk));
        // addHole does the config and lifetime checks, so holes that are already expired are
        // skipped again here.
        holes.forEach(hole -> addHole(level, hole));
    }

    /** Removes the hole decals on these blocks. */
    static void removeHolesAt(List<BlockPos> positions) {
        // A set, not a scan: each decal is matched with one lookup.
        Set<Long> keys = new HashSet<>(positions.size() * 2);
        positions.forEach(pos -> keys.add(pos.m_121878_()));
        remove(HOLES, mark -> keys.contains(mark.pos.m_121878_()));
    }

    static void clearHoles() {
        remove(HOLES, mark -> true);
    }

    static void addFootprint(ClientLevel level, BlockPos ground, Vec3 at, Direction walk, float depth) {
        BlockState state = level.m_8055_(ground);
        // Footprints reuse the hole machinery: same atlas, same light capture. The mask is
        // a small sole that turns to face the walk direction.
        Mark mark = Mark.create(level, ground, state, Direction.UP, at, 8,
                footprintMask(walk, depth), null, ticks, Config.client().footprintLifetimeTicks(), nextLayer++);
        if (mark == null) {
            return;
        }
        FOOTPRINTS.add(mark);
        // At most one over the cap per call, so a single trim from the front is enough.
        if (FOOTPRINTS.size() > MAX_FOOTPRINTS) {
            free(FOOTPRINTS.remove(0));
        }
    }

    /** Drops the chunk's decals, returning their slots to the pool. */
    static void dropChunk(ChunkPos chunk) {
        remove(HOLES, mark -> inChunk(mark, chunk));
        remove(FOOTPRINTS, mark -> inChunk(mark, chunk));
    }

    /** Drops every decal and frees every atlas slot; the texture itself is kept. */
    static void clear() {
        HOLES.clear();
        FOOTPRINTS.clear();
        USED.clear();
    }

    // --- tick ----------------------------------------------------------------------

    /**
     * Ages the decals and drops those whose block is gone.
     *
     * Attachment is checked for one in VALIDATION_SLICES decals per tick, a different
     * share each tick, and light is refreshed every LIGHT_REFRESH_INTERVAL ticks.
     */
    static void tick(ClientLevel level) {
        ticks++;
        // Each mark is checked when its index modulo 10 equals the slice, so over 10 ticks every
        // mark is checked once. Removals during a pass shift the indices, so an individual mark
        // may wait a little longer.
        int slice = (int) (ticks % VALIDATION_SLICES);
        boolean refreshLight = ticks % LIGHT_REFRESH_INTERVAL == 0;
        update(level, HOLES, slice, refreshLight);
        update(level, FOOTPRINTS, slice, refreshLight);
    }

    private static void update(ClientLevel level, List<Mark> marks, int slice, boolean refreshLight) {
        int index = 0;
        Iterator<Mark> iterator = marks.iterator();
        while (iterator.hasNext()) {
            Mark mark = iterator.next();
            boolean check = index++ % VALIDATION_SLICES == slice;
            // Expiry is tested every tick, while attachment is tested only on the mark's slice.
            if (ticks - mark.birth >= mark.lifetime || (check && !mark.stillAttached(level))) {
                // The iterator removes the mark from the list, and free() hands its slot back.
                // Both have to happen, or the slot leaks.
                iterator.remove();
                free(mark);
            } else if (refreshLight) {
                mark.refreshLight(level);
            }
        }
    }

    private static void remove(List<Mark> marks, Predicate<Mark> filter) {
        // Every removal goes through free() so its slot returns to the pool. Dropping a mark any
        // other way would leave its slot set in USED.
        marks.removeIf(mark -> {
            if (filter.test(mark)) {
                free(mark);
                return true;
            }
            return false;
        });
    }

    private static boolean inChunk(Mark mark, ChunkPos chunk) {
        // Block coordinates shifted right by 4 give chunk coordinates. This is also correct for
        // negative coordinates.
        return chunk.f_45578_ == mark.pos.m_123341_() >> 4 && chunk.f_45579_ == mark.pos.m_123343_() >> 4;
    }

    // --- draw ----------------------------------------------------------------------

    static void render(RenderLevelStageEvent event) {
        // The atlas is created lazily by the first allocation, so there is nothing to draw before
        // any decal exists.
        if ((HOLES.isEmpty() && FOOTPRINTS.isEmpty()) || texture == null) {
            return;
        }
        Config.Client config = Config.client();
        Vec3 camera = event.getCamera().m_90583_();
        Frustum frustum = event.getFrustum();
        // Squared distance, compared with distanceToSqr so no square root is needed.
        double max = (double) config.holeDistance() * config.holeDistance();
        float partial = event.getPartialTick();
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

        // One batch and one texture cover every decal. Holes and footprints share the same
        // consumer, and the batch is ended once.
        RenderType type = RenderType.m_181444_(ATLAS);
        MultiBufferSource.BufferSource source = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer consumer = source.m_6299_(type);

        // With holes turned off, hole decals stay stored but are not drawn. Footprints are always
        // drawn.
        if (config.holes()) {
            draw(consumer, matrix, HOLES, camera, frustum, max, partial);
        }
        draw(consumer, matrix, FOOTPRINTS, camera, frustum, max, partial);
        source.m_109912_(type);
    }

    private static void draw(VertexConsumer consumer, Matrix4f matrix, List<Mark> marks,
                             Vec3 camera, Frustum frustum, double max, float partialTick) {
        for (Mark mark : marks) {
            if (mark.centre.m_82557_(camera) > max || !frustum.m_113029_(mark.bounds)) {
                continue;
            }
            float age = (ticks - mark.birth) + partialTick;
            // Full opacity until the last FADE_SHARE of the lifetime, then a linear fade. With a
            // lifetime of 100, age 90 gives (0.1 / 0.2) = 0.5 alpha.
            float alpha = Mth.m_14036_((1.0f - age / mark.lifetime) / FADE_SHARE, 0.0f, 1.0f);
            if (alpha <= 0.01f) {
                continue;
            }
            for (int corner = 0; corner < 4; corner++) {
                float u = corner == 0 || corner == 3 ? mark.u0 : mark.u1;
                float v = corner < 2 ? mark.v0 : mark.v1;
                consumer.m_252986_(matrix, (float) (mark.xyz[corner * 3] - camera.f_82479_),
                                (float) (mark.xyz[corner * 3 + 1] - camera.f_82480_),
                                (float) (mark.xyz[corner * 3 + 2] - camera.f_82481_))
                        .m_85950_(mark.shade, mark.shade, mark.shade, alpha)
                        .m_7421_(u, v)
                        .m_85969_(mark.light)
                        .m_5752_();
            }
        }
    }

    // --- atlas ---------------------------------------------------------------------

    /** Takes the first free atlas slot, creating the atlas on first use; -1 when it is full. */
    private static int allocate() {
        if (texture == null) {
            texture = new DynamicTexture(new NativeImage(NativeImage.Format.RGBA, ATLAS_SIZE, ATLAS_SIZE, true));
            Minecraft.m_91087_().m_91097_().m_118495_(ATLAS, texture);
        }
        // First fit. Freed low slots are reused before higher ones.
        int slot = USED.nextClearBit(0);
        // 64 * 64 = 4096 slots. When they are all taken, create() returns null and the decal is
        // not made.
        if (slot >= SLOT_COUNT) {
            return -1;
        }
        USED.set(slot);
        return slot;
    }

    private static void free(Mark mark) {
        USED.clear(mark.slot);
    }

    // --- mask ----------------------------------------------------------------------

    /**
     * The damage mask: paint values per cell, seeded from the impact so the same hole
     * always draws the same way.
     *
     * A dark core, a speckled rim that is shaded on one side and lit on the other, chips
     * scattered around it, and cracks on glass and on big hits.
     */
    private static float[] holeMask(Impact.Hole hole, int cell, int faceUp) {
        float[] mask = new float[cell * cell];
        // The seed comes only from the impact's own data, so a resent hole draws the same mask.
        RandomSource random = RandomSource.m_216335_(hole.blockPos().m_121878_() * 31L
                + Double.doubleToLongBits(hole.position().m_82556_())
                + hole.rotation() * 977L + hole.face().ordinal());
        if (hole.mark() == Surface.Mark.SCORCH) {
            scorch(mask, cell, random, hole.size());
            return mask;
        }

        int size = hole.size();
        double centreAt = cell / 2.0;
        // The top-left of the four middle cells. With cell 8, centre is 3 and centreAt is 4.0.
        int centre = cell / 2 - 1;
        // Indexed by size, so size must be in 0..3.
        double coreRadius = new double[]{0.5, 0.6, 0.8, 1.2}[size];

        // The core's darkness depends on the material; glass gets its special core.
        float coreValue = switch (hole.mark()) {
            case METAL -> 0.38f;
            case SOFT -> 0.36f;
            // The glass core value is negative, so it can never equal a rim, chip or crack value.
            case GLASS -> GLASS_CORE;
            default -> 0.16f;
        };

        // Drawn before the loop so the size-1 shape uses one value throughout.
        int second = random.m_188503_(4);
        for (int y = 0; y < cell; y++) {
            for (int x = 0; x < cell; x++) {
                double distance = Math.hypot(x + 0.5 - centreAt, y + 0.5 - centreAt);
                boolean core = switch (size) {
                    case 0 -> x == centre && y == centre;
                    case 1 -> (x == centre && y == centre)
                            || (x == centre + (second & 1) && y == centre + (second >> 1) && second != 0);
                    case 2 -> distance < 0.8;
                    default -> distance < 0.8 || (distance < 1.6 && random.m_188501_() < 0.3f);
                };
                if (core) {
                    mask[y * cell + x] = coreValue;
                }
            }
        }
        if (size == 1 && second == 0) {
            mask[centre * cell + centre + 1] = coreValue;
        }

        if (hole.mark() == Surface.Mark.GLASS) {
            cracks(mask, cell, random, 3 + size + random.m_188503_(2), 2 + size, CRACK);
            return mask;
        }

        // Rim around the core: one side shaded, the other lit. Rim paint is sparse.
        float lightRim = hole.mark() == Surface.Mark.METAL ? 1.65f
                : hole.mark() == Surface.Mark.SOFT ? 1.15f : 1.35f;
        float shadow = hole.mark() == Surface.Mark.SOFT ? 0.55f : 0.5f;
        float[] rim = new float[mask.length];
        for (int y = 0; y < cell; y++) {
            for (int x = 0; x < cell; x++) {
                // The rim is built in a separate array and merged afterwards. Writing it straight
                // into mask would let new rim cells count as core for later cells.
                if (mask[y * cell + x] != NONE || !touchesCore(mask, cell, x, y, coreValue)) {
                    continue;
                }
                if (random.m_188501_() < switch (size) {
                    case 0 -> 0.85f;
                    case 1 -> 0.72f;
                    default -> 0.5f;
                }) {
                    continue; // speckled, sparse rim
                }
                double fromY = y + 0.5 - centreAt;
                double fromX = x + 0.5 - centreAt;
                // Upright faces shade the side that lies up along the face; horizontal
                // faces shade along a diagonal.
                boolean farSide = faceUp != 0
                        ? fromY * faceUp > 0
                        : fromX + fromY < 0;
                rim[y * cell + x] = farSide ? shadow : lightRim;
            }
        }
        for (int i = 0; i < mask.length; i++) {
            if (rim[i] != NONE) {
                mask[i] = rim[i];
            }
        }

        // Chips around the rim, more at larger sizes; soft targets and wood chip most.
        int chips = size == 0 ? random.m_188503_(3) / 2 : switch (hole.mark()) {
            case METAL -> size / 2;
            case SOFT, WOOD -> size + 1;
            default -> size;
        };
        boolean alongU = random.m_188499_();
        for (int i = 0; i < chips; i++) {
            int px;
            int py;
            if (hole.mark() == Surface.Mark.WOOD) {
                // On wood the chips splinter along one axis, like grain.
                int distance = (random.m_188499_() ? 1 : -1) * (2 + random.m_188503_(2 + size));
                int drift = random.m_188503_(3) - 1;
                // Casting centreAt to int keeps the chips on whole cells. distance is 2 or more
                // from centre, so a chip never lands on the core.
                px = (int) centreAt + (alongU ? distance : drift);
                py = (int) centreAt + (alongU ? drift : distance);
            } else {
                double angle = random.m_188500_() * Math.PI * 2;
                double distance = coreRadius + 1 + random.m_188500_() * (0.8 + size * 0.4);
                px = (int) Math.floor(centreAt + Math.cos(angle) * distance);
                py = (int) Math.floor(centreAt + Math.sin(angle) * distance);
            }
            // Chips outside the mask are dropped, and chips never overwrite the core or rim.
            if (px >= 0 && py >= 0 && px < cell && py < cell && mask[py * cell + px] == NONE) {
                mask[py * cell + px] = random.m_188503_(3) == 0 ? 0.7f
                        : hole.mark() == Surface.Mark.METAL ? 1.5f : 1.3f;
            }
        }
        // A big hit on anything but soft material or metal cracks.
        if (size >= 3 && hole.mark() != Surface.Mark.SOFT && hole.mark() != Surface.Mark.METAL) {
            cracks(mask, cell, random, 1, 2, 0.62f);
        }
        return mask;
    }

    private static boolean touchesCore(float[] mask, int cell, int x, int y, float coreValue) {
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx;
                int ny = y + dy;
                // Compared by exact float equality with coreValue. That only works because core
                // cells are written with that very constant.
                if (nx >= 0 && ny >= 0 && nx < cell && ny < cell && mask[ny * cell + nx] == coreValue) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Random-walk cracks out from the centre, painted only into empty cells.
     */
    private static void cracks(float[] mask, int cell, RandomSource random, int count, int length, float value) {
        double c = cell / 2.0;
        for (int i = 0; i < count; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double x = c;
            double y = c;
            // Every crack takes length + 2 unit steps, unless it leaves the mask first.
            for (int step = 0; step < length + 2; step++) {
                angle += (random.m_188500_() - 0.5) * 0.7;
                x += Math.cos(angle);
                y += Math.sin(angle);
                int cx = (int) Math.floor(x);
                int cy = (int) Math.floor(y);
                if (cx < 0 || cy < 0 || cx >= cell || cy >= cell) {
                    break;
                }
                // Cracks fill only empty cells, so the core, rim and chips stay visible.
                if (mask[cy * cell + cx] == NONE) {
                    mask[cy * cell + cx] = value;
                }
            }
        }
    }

    /**
     * The scorch mask: a dark bloom with an irregular edge, lighter toward the rim and
     * with stray grit just outside it.
     */
    private static void scorch(float[] mask, int cell, RandomSource random, int size) {
        double c = cell / 2.0;
        // The radius can reach outer * 1.25. For size 3 that is 9.5 * 1.25, about 11.9, which is
        // more than half of 16, so the bloom gets clipped at the slot edge.
        double outer = 5 + size * 1.5;
        // Angular variation so the bloom is not a circle.
        double[] wiggle = new double[8];
        for (int i = 0; i < wiggle.length; i++) {
            wiggle[i] = 0.75 + random.m_188500_() * 0.5;
        }
        for (int y = 0; y < cell; y++) {
            for (int x = 0; x < cell; x++) {
                double dx = x + 0.5 - c;
                double dy = y + 0.5 - c;
                // Maps atan2's -pi..pi to 0..8, so each wiggle entry covers 45 degrees.
                double angle = (Math.atan2(dy, dx) / (Math.PI * 2) + 0.5) * wiggle.length;
                int w = (int) angle % wiggle.length;
                // Lerps between neighbouring wiggle entries, wrapping 7 back to 0, so the edge has
                // no step at the seam.
                double radius = outer * Mth.m_14139_(angle - Math.floor(angle), wiggle[w], wiggle[(w + 1) % wiggle.length]);
                // Per-cell noise of up to ±0.15 roughens the edges of the bands.
                double falloff = 1 - Math.hypot(dx, dy) / radius + (random.m_188500_() - 0.5) * 0.3;
                if (falloff > 0.6) {
                    mask[y * cell + x] = 0.2f;
                } else if (falloff > 0.3) {
                    mask[y * cell + x] = 0.4f;
                } else if (falloff > 0.05 || (falloff > -0.2 && random.m_188503_(9) == 0)) {
                    mask[y * cell + x] = 0.65f; // edge, plus grit just beyond it
                }
            }
        }
    }

    /** A boot sole: a 5x4 shape turned to the walk direction. */
    private static float[] footprintMask(Direction walk, float depth) {
        float[] mask = new float[8 * 8];
        // The rim is at most 1, so the sole's edge never brightens the ground.
        float rim = Math.min(1.0f, depth + 0.1f);
        for (int along = 0; along < 5; along++) {
            for (int across = 0; across < 4; across++) {
                // Rounded heel: its outer corners are left out.
                boolean trim = along == 0 && (across == 0 || across == 3);
                if (trim) {
                    continue;
                }
                boolean edge = across == 0 || across == 3 || along == 4;
                int px;
                int py;
                switch (walk) {
                    // Centres the 5x4 sole on the 8x8 mask, with along running from 2 cells before
                    // the middle to 2 after. WEST and SOUTH mirror using 3 - offset, so the heel
                    // stays behind the walk direction.
                    case EAST -> { px = 4 + (along - 2); py = 4 + (across - 2); }
                    case WEST -> { px = 3 - (along - 2); py = 4 + (across - 2); }
                    case NORTH -> { px = 4 + (across - 2); py = 4 + (along - 2); }
                    default -> { px = 4 + (across - 2); py = 3 - (along - 2); }
                }
                if (px >= 0 && py >= 0 && px < 8 && py < 8) {
                    mask[py * 8 + px] = edge ? rim : depth;
                }
            }
        }
        return mask;
    }

    /** +1 when local-up lies along +V on this upright face, -1 when against it, 0 on a horizontal face. */
    private static int verticalSign(Direction face) {
        if (face.m_122434_() == Direction.Axis.Y) {
            return 0;
        }
        Vec3 outward = Vec3.m_82528_(face.m_122436_());
        Vec3 side = face.m_122434_() == Direction.Axis.X ? new Vec3(0, 0, 1) : new Vec3(1, 0, 0);
        // This is the decal's v axis (outward x side), so the sign says whether v points up or
        // down in the world.
        Vec3 up = outward.m_82537_(side);
        return up.f_82480_ > 0 ? 1 : -1;
    }

    // --- mark ----------------------------------------------------------------------

    private static final class Mark {
        final BlockPos pos;
        final Block block;
        final Direction face;
        @Nullable
        final Impact.Hole hole;
        final long birth;
        final int lifetime;
        final int slot;
        final float shade;
        final float[] xyz = new float[12];
        final float u0;
        final float v0;
        final float u1;
        final float v1;
        final Vec3 centre;
        final AABB bounds;
        final BlockPos lightPos;
        int light;

        private Mark(BlockPos pos, Block block, Direction face,
                     @Nullable Impact.Hole hole, long birth, int lifetime, int slot, float shade,
                     int cell, Vec3 centre) {
            this.pos = pos;
            this.block = block;
            this.face = face;
            this.hole = hole;
            this.birth = birth;
            // Clamped to at least 1 so the age / lifetime fade never divides by zero.
            this.lifetime = Math.max(1, lifetime);
            this.slot = slot;
            this.shade = shade;
            int ox = (slot % SLOTS_PER_ROW) * SLOT;
            int oy = (slot / SLOTS_PER_ROW) * SLOT;
            u0 = ox / (float) ATLAS_SIZE;
            v0 = oy / (float) ATLAS_SIZE;
            u1 = (ox + cell) / (float) ATLAS_SIZE;
            v1 = (oy + cell) / (float) ATLAS_SIZE;
            this.centre = centre;
            this.bounds = new AABB(centre, centre).m_82400_(cell * PIXEL);
            // Up-facing decals take light just above their centre, the rest from the
            // block in front of the face.
            this.lightPos = face == Direction.UP
                    ? BlockPos.m_274446_(centre.m_82520_(0, 0.1, 0))
                    : pos.m_121945_(face);
        }

        @Nullable
        static Mark create(ClientLevel level, BlockPos pos, BlockState state, Direction face, Vec3 at,
                           int cell, float[] mask, @Nullable Impact.Hole hole, long birth, int lifetime, int layer) {
            if (state.m_60795_()) {
                return null;
            }
            int slot = allocate();
            // The slot was already claimed when texture is null at this point. Holes return null
            // before anything is kept, so that slot is not freed here.
            if (slot < 0 || texture == null) {
                return null;
            }
            Vec3 n = Vec3.m_82528_(face.m_122436_());
            // The decal's frame on the face: u along a horizontal edge, v = n x u.
            Vec3 u = face.m_122434_() == Direction.Axis.X ? new Vec3(0, 0, 1) : new Vec3(1, 0, 0);
            Vec3 v = n.m_82537_(u);
            double half = cell * PIXEL * 0.5;
            Vec3 origin = at.m_82546_(u.m_82490_(half)).m_82546_(v.m_82490_(half));

            FaceTexture faceTexture = FaceTexture.of(level, pos, state, face, at);
            VoxelShape shape = state.m_60808_(level, pos);
            // An empty collision shape falls back to a full block, so blocks with no collision
            // still take paint. The 1e-4 growth keeps face-plane points inside the box.
            AABB box = (shape.m_83281_() ? new AABB(BlockPos.f_121853_) : shape.m_83215_()).m_82338_(pos).m_82400_(1.0e-4);
            NativeImage image = texture.m_117991_();
            int ox = (slot % SLOTS_PER_ROW) * SLOT;
            int oy = (slot / SLOTS_PER_ROW) * SLOT;
            for (int y = 0; y < SLOT; y++) {
                for (int x = 0; x < SLOT; x++) {
                    int colour = 0;
                    // The slot is always 16x16, but an 8-cell mask fills only its top-left corner.
                    // Every other pixel is written transparent, so no colour from the slot's
                    // previous owner survives.
                    float value = x < cell && y < cell ? mask[y * cell + x] : NONE;
                    if (value != NONE && image != null) {
                        // Cell centre on the face; paint only where the block's shape is behind it.
                        Vec3 onFace = origin.m_82549_(u.m_82490_((x + 0.5) * PIXEL)).m_82549_(v.m_82490_((y + 0.5) * PIXEL));
                        // Step 1e-3 back through the face before testing containment. A point
                        // exactly on the face plane could fall either side of the shape's box, and
                        // a cell that hangs past a slab or fence edge must stay clear.
                        if (box.m_82390_(onFace.m_82546_(n.m_82490_(1.0e-3)))) {
                            colour = paint(faceTexture.sample(onFace), value);
                        }
                    }
                    if (image != null) {
                        image.m_84988_(ox + x, oy + y, colour);
                    }
                }
            }
            if (image != null) {
                // Upload only this slot's region of the atlas.
                texture.m_117966_();
                // Re-uploads just this 16x16 region at its own offset. Other slots' pixels on the
                // GPU stay as they were.
                image.m_85013_(0, ox, oy, ox, oy, SLOT, SLOT, false, false, false, false);
            }

            Mark mark = new Mark(pos, state.m_60734_(), face, hole, birth, lifetime, slot,
                    level.m_7717_(face, true), cell, at);

            // Stacked decals sit on slightly different lifts against z-fighting.
            Vec3 lifted = origin.m_82549_(n.m_82490_(LIFT + (layer % LIFT_LAYERS) * LIFT_STEP));
            double extent = cell * PIXEL;
            // Corners 0..3 run origin, +u, +u+v, +v. draw() takes its UVs from this order: corners
            // 0 and 3 get u0, and corners 0 and 1 get v0.
            mark.put(0, lifted);
            mark.put(1, lifted.m_82549_(u.m_82490_(extent)));
            mark.put(2, lifted.m_82549_(u.m_82490_(extent)).m_82549_(v.m_82490_(extent)));
            mark.put(3, lifted.m_82549_(v.m_82490_(extent)));
            mark.refreshLight(level);
            return mark;
        }

        void refreshLight(ClientLevel level) {
            light = LevelRenderer.m_109541_(level, lightPos);
        }

        /** A decal whose block is gone or replaced cleans itself up. */
        boolean stillAttached(ClientLevel level) {
            if (!level.m_46749_(pos) || !level.m_8055_(pos).m_60713_(block)) {
                return false;
            }
            // A hole is covered once a solid block fills the space in front of its face.
            BlockPos front = pos.m_121945_(face);
            // Footprints stay as long as the block is there. Holes are also dropped once something
            // solid covers the face.
            return hole == null || !level.m_8055_(front).m_60838_(level, front);
        }

        private void put(int corner, Vec3 vec) {
            xyz[corner * 3] = (float) vec.f_82479_;
            xyz[corner * 3 + 1] = (float) vec.f_82480_;
            xyz[corner * 3 + 2] = (float) vec.f_82481_;
        }

        /**
         * Maps a sampled texel and a paint value to an ABGR atlas pixel. Below 1 scales each
         * channel toward black, so 0.5 on a channel of 200 gives 100. Above 1 moves each channel
         * toward white by the excess, so 1.35 on a channel of 100 gives 100 + 155 * 0.35 = 154.
         * NONE never reaches here, because create() skips those cells.
         */
        private static int paint(int colour, float value) {
            // The specials paint fixed colours.
            if (value == CRACK) return 0xDCF5F0E6;
            if (value == GLASS_CORE) return 0xE6322D28;

            // A texel that is mostly transparent paints nothing, so cut-out textures leave no
            // decal over their holes.
            if ((colour >>> 24) < 128) return 0x00000000;

            int r = colour & 0xFF;
            int g = (colour >>> 8) & 0xFF;
            int b = (colour >>> 16) & 0xFF;
            if (value < 1) {
                r = (int) (r * value);
                g = (int) (g * value);
                b = (int) (b * value);
            } else {
                float lift = value - 1;
                r += (int) ((255 - r) * lift);
                g += (int) ((255 - g) * lift);
                b += (int) ((255 - b) * lift);
            }

            // ABGR, the order NativeImage pixels use.
            return 0xFF000000 | (Math.min(b, 255) << 16) | (Math.min(g, 255) << 8) | Math.min(r, 255);
        }
    }

    /**
     * The block's texture on one face, sampled to colour the decal.
     *
     * Uses the model quad on that face nearest the impact when there is one, mapping
     * points through the quad's corners and UVs; otherwise the particle sprite is laid
     * straight over the whole face.
     */
    private record FaceTexture(TextureAtlasSprite sprite, @Nullable float[] corners,
                               @Nullable float[] uvs, int tint, BlockPos pos, Direction face) {

        static FaceTexture of(ClientLevel level, BlockPos pos, BlockState state, Direction face, Vec3 at) {
            BakedModel model = Minecraft.m_91087_().m_91289_().m_110910_(state);
            // Fixed seed, so models that pick randomly between variants give a repeatable quad.
            RandomSource random = RandomSource.m_216335_(42L);
            BakedQuad quad = closest(model.getQuads(state, face, random, ModelData.EMPTY, null), face, at, pos);
            if (quad == null) {
                // Geometry that no face culls lives in the null-cull list.
                quad = closest(model.getQuads(state, null, random, ModelData.EMPTY, null), face, at, pos);
            }
            if (quad == null) {
                return new FaceTexture(model.getParticleIcon(ModelData.EMPTY), null, null, -1, pos, face);
            }

            int[] data = quad.m_111303_();
            // Assumes four vertices per quad, with position at ints 0..2 and UV at ints 4..5 of
            // each vertex.
            int stride = data.length / 4;
            float[] corners = new float[12];
            float[] uvs = new float[8];
            for (int i = 0; i < 4; i++) {
                corners[i * 3] = Float.intBitsToFloat(data[i * stride]);
                corners[i * 3 + 1] = Float.intBitsToFloat(data[i * stride + 1]);
                corners[i * 3 + 2] = Float.intBitsToFloat(data[i * stride + 2]);
                uvs[i * 2] = Float.intBitsToFloat(data[i * stride + 4]);
                uvs[i * 2 + 1] = Float.intBitsToFloat(data[i * stride + 5]);
            }

            int tint = -1;
            if (quad.m_111304_()) {
                tint = Minecraft.m_91087_().m_91298_().m_92577_(state, level, pos, quad.m_111305_());
            }
            return new FaceTexture(quad.m_173410_(), corners, uvs, tint, pos, face);
        }

        @Nullable
        private static BakedQuad closest(List<BakedQuad> quads, Direction face, Vec3 at, BlockPos pos) {
            BakedQuad best = null;
            double bestDistance = Double.MAX_VALUE;
            Direction.Axis plane = face.m_122434_();
            // The impact's coordinate on the face's axis, local to the block. It is compared with
            // each quad's plane so that inset faces are matched.
            double impactCoord = at.m_82507_(plane) - pos.m_123304_(plane);
            for (BakedQuad quad : quads) {
                // Only quads whose declared direction is this face count.
                if (quad.m_111306_() != face) {
                    continue;
                }
                // The quad's first vertex coordinate on the face's axis.
                int[] data = quad.m_111303_();
                double quadCoord = Float.intBitsToFloat(data[plane.ordinal()]);
                double distance = Math.abs(quadCoord - impactCoord);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = quad;
                }
            }
            return best;
        }

        int sample(Vec3 at) {
            double lx = at.f_82479_ - pos.m_123341_();
            double ly = at.f_82480_ - pos.m_123342_();
            double lz = at.f_82481_ - pos.m_123343_();

            float u;
            float v;
            if (corners != null && uvs != null) {
                // p0 + a*e1 + b*e2: project onto the quad's edges and interpolate its UVs.
                double e1x = corners[3] - corners[0];
                double e1y = corners[4] - corners[1];
                double e1z = corners[5] - corners[2];
                double e2x = corners[9] - corners[0];
                double e2y = corners[10] - corners[1];
                double e2z = corners[11] - corners[2];
                double px = lx - corners[0];
                double py = ly - corners[1];
                double pz = lz - corners[2];
                // Clamped away from zero so a degenerate edge does not divide by zero.
                double len1 = Math.max(1.0e-6, e1x * e1x + e1y * e1y + e1z * e1z);
                double len2 = Math.max(1.0e-6, e2x * e2x + e2y * e2y + e2z * e2z);
                // a and b are clamped to 0..1, so points past the quad's edges sample its border
                // texels.
                double a = Mth.m_14008_((px * e1x + py * e1y + pz * e1z) / len1, 0, 1);
                double b = Mth.m_14008_((px * e2x + py * e2y + pz * e2z) / len2, 0, 1);
                // Assumes corner 1 lies along e1 and corner 3 along e2 from corner 0.
                u = (float) (uvs[0] + a * (uvs[2] - uvs[0]) + b * (uvs[6] - uvs[0]));
                v = (float) (uvs[1] + a * (uvs[3] - uvs[1]) + b * (uvs[7] - uvs[1]));
                // Rebase the atlas UVs into the sprite's unit range.
                u = (u - sprite.m_118409_()) / (sprite.m_118410_() - sprite.m_118409_());
                v = (v - sprite.m_118411_()) / (sprite.m_118412_() - sprite.m_118411_());
            } else {
                // No quad: lay the sprite straight over the face.
                double[] st = switch (face) {
                    case UP -> new double[]{lx, lz};
                    case DOWN -> new double[]{lx, 1 - lz};
                    case NORTH -> new double[]{1 - lx, 1 - ly};
                    case SOUTH -> new double[]{lx, 1 - ly};
                    case WEST -> new double[]{lz, 1 - ly};
                    case EAST -> new double[]{1 - lz, 1 - ly};
                };
                u = (float) st[0];
                v = (float) st[1];
            }

            int width = sprite.m_245424_().m_246492_();
            int height = sprite.m_245424_().m_245330_();
            int tx = Mth.m_14045_((int) Math.floor(u * width), 0, width - 1);
            int ty = Mth.m_14045_((int) Math.floor(v * height), 0, height - 1);
            int colour = sprite.m_245424_().getOriginalImage().m_84985_(tx, ty);

            // -1 means untinted. A real tint that happens to equal -1 is treated the same way.
            if (tint == -1) {
                return colour;
            }
            // The tint is RGB packed as 0xRRGGBB, while the texel is ABGR. The channels are
            // swapped to match, and the texel's alpha is kept.
            int r = (colour & 0xFF) * ((tint >> 16) & 0xFF) / 255;
            int g = ((colour >> 8) & 0xFF) * ((tint >> 8) & 0xFF) / 255;
            int b = ((colour >> 16) & 0xFF) * (tint & 0xFF) / 255;
            return (colour & 0xFF000000) | (b << 16) | (g << 8) | r;
        }
    }
}
