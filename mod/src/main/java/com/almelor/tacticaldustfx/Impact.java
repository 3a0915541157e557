package com.almelor.tacticaldustfx;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A single projectile hit on a surface block.
 *
 * @param position    exact world position of the hit, on the struck face
 * @param blockPos    the block that was struck
 * @param face        the struck face
 * @param state       the block that was struck
 * @param surface     classification of {@code state}
 * @param kind        what the impact did to the surface
 * @param weapon      classification of the launcher
 * @param intensity   how hard it hit
 * @param direction   travel direction at the moment of impact
 * @param seed        seed for the impact's randomness
 * @param underwater  whether the hit happened in fluid
 * @param incendiary  whether the round can start fires
 */
public record Impact(
        Vec3 position,
        BlockPos blockPos,
        Direction face,
        BlockState state,
        Surface surface,
        Kind kind,
        Weapon weapon,
        float intensity,
        Vec3 direction,
        int seed,
        boolean underwater,
        boolean incendiary
) {

    /**
     * Outward normal of the struck face.
     */
    public Vec3 normal() {
        return Vec3.m_82528_(face.m_122436_());
    }

    /**
     * Travel direction reflected about the face normal, for ricochets and sparks.
     */
    public Vec3 reflected() {
        Vec3 normal = normal();
        // Reflection r = d - 2(d.n)n; a straight-down hit (0, -1, 0) on an UP face comes back as
        // (0, 1, 0).
        return direction.m_82546_(normal.m_82490_(2 * direction.m_82526_(normal)));
    }

    /**
     * What the impact did to the surface.
     */
    public enum Kind {
        /**
         * Soft surfaces, foliage and slow rounds.
         */
        SOFT,
        /**
         * Hard surface taken as damage.
         */
        HARD,
        /**
         * A round skids off a steep hard surface.
         */
        RICOCHET,
        /**
         * Glass fractures, wood splinters.
         */
        PENETRATION,
        /**
         * Repeated hits on one spot.
         */
        BURST,
        /**
         * Rockets and grenades.
         */
        EXPLOSIVE;

        /**
         * Recent hits at which a hard impact counts as a burst.
         */
        public static final int BURST_THRESHOLD = 5;

        private static final Kind[] KINDS = values();

        /**
         * Resolves the impact kind from the surface, weapon and hit geometry.
         *
         * @param incidence incidence in {@code [0, 1]}, where low values are grazing
         * @param speed     projectile speed
         */
        public static Kind resolve(Surface surface, Weapon weapon, double speed, double incidence, int recentHits, RandomSource random) {
            // Explosive weapons win over every surface and speed check.
            if (weapon == Weapon.EXPLOSIVE) {
                return EXPLOSIVE;
            }
            // Soft surfaces, and slow rounds on anything, take clean damage rather than skidding.
            if (surface.isSoft() || surface == Surface.FOLIAGE || speed < 0.6) {
                return SOFT;
            }
            // Shallow hits on hard surfaces may skid, the shallower the more likely.
            if (surface.hardness() >= 0.75f && incidence < 0.35 && speed > 1.5) {
                // The chance grows linearly as the hit flattens; at incidence 0.175 on hardness 1
                // it is 0.5, and at 0.35 it is 0.
                double chance = (0.35 - incidence) / 0.35 * surface.hardness();
                if (random.m_188500_() < chance) {
                    return RICOCHET;
                }
            }
            if ((surface == Surface.GLASS || surface == Surface.WOOD) && speed > 2) {
                return PENETRATION;
            }
            // Only hard hits that got this far turn into a burst; soft, ricochet and penetration
            // results never do.
            return recentHits >= BURST_THRESHOLD ? BURST : HARD;
        }

        public static Kind byId(int id) {
            // Unknown ids from the network fall back to HARD instead of throwing.
            return id >= 0 && id < KINDS.length ? KINDS[id] : HARD;
        }
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeDouble(position.f_82479_);
        buf.writeDouble(position.f_82480_);
        buf.writeDouble(position.f_82481_);
        buf.m_130064_(blockPos);
        // The direction goes out as its 3D data value, which read turns back into a Direction.
        buf.writeByte(face.m_122411_());
        // The block state goes out as its numeric id, so both sides need the same block registry.
        buf.m_130130_(Block.m_49956_(state));
        buf.writeByte(surface.ordinal());
        buf.writeByte(kind.ordinal());
        buf.writeByte(weapon.ordinal());
        buf.writeFloat(intensity);
        // Direction is sent as floats, so it loses precision compared with the double position.
        buf.writeFloat((float) direction.f_82479_);
        buf.writeFloat((float) direction.f_82480_);
        buf.writeFloat((float) direction.f_82481_);
        buf.writeInt(seed);
        // Both flags share one byte: bit 0 is underwater, bit 1 incendiary.
        buf.writeByte((underwater ? 1 : 0) | (incendiary ? 2 : 0));
    }

    public static Impact read(FriendlyByteBuf buf) {
        Vec3 position = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        var blockPos = buf.m_130135_();
        Direction face = Direction.m_122376_(buf.readByte());
        BlockState state = Block.m_49803_(buf.m_130242_());
        Surface surface = Surface.byId(buf.readByte());
        Kind kind = Kind.byId(buf.readByte());
        Weapon weapon = Weapon.byId(buf.readByte());
        float intensity = buf.readFloat();
        Vec3 direction = new Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat());
        int seed = buf.readInt();
        int flags = buf.readByte();
        return new Impact(position, blockPos, face, state, surface, kind, weapon, intensity, direction, seed,
                (flags & 1) != 0, (flags & 2) != 0);
    }

    /**
     * A bullet hole on one block face, synced to clients.
     *
     * <p>Holes are not blocks placed in the world; they snap to the face that was hit and are drawn
     * separately.
     *
     * <p>The footprint is a discrete size index bounded by {@link Surface.Mark#sizes()} rather than a
     * float.
     */
    public record Hole(
            BlockPos blockPos,
            Vec3 position,
            Direction face,
            Surface.Mark mark,
            int size,
            int rotation,
            int lifetimeTicks,
            int ageTicks
    ) {

        /**
         * Most holes one face may carry.
         */
        public static final int MAX_PER_FACE = 6;

        /**
         * One pixel, 1/16 of a block.
         */
        private static final double PIXEL = 0.0625;

        /**
         * Builds the hole a hit leaves, or nothing if the surface cannot show one.
         */
        @Nullable
        public static Hole create(Impact impact, int lifetimeTicks, AABB bounds) {
            // Explosions scorch whatever they hit.
            Surface.Mark mark = impact.kind() == Impact.Kind.EXPLOSIVE
                    ? Surface.Mark.SCORCH
                    : impact.surface().mark();
            // A surface with no mark, and a hit that is not an explosion, leaves no hole.
            if (mark == null) {
                return null;
            }
            // Seeding from the impact gives the same size and rotation wherever the same impact is
            // handled.
            RandomSource random = RandomSource.m_216335_(impact.seed());
            int size = mark == Surface.Mark.SCORCH
                    ? random.m_188503_(2)
                    : switch (impact.weapon()) {
                // Sniper and heavy rounds leave size 1; a scorch picks 0 or 1 at random.
                case SNIPER, HEAVY -> 1;
                default -> 0;
            };
            // A ricochet only grazes, so it leaves the smallest mark.
            if (impact.kind() == Impact.Kind.RICOCHET) {
                size = 0;
            }
            // Snap onto the struck face, with enough margin that the whole footprint (not just its
            // centre) stays within the block's bounds.
            double headroom = mark == Surface.Mark.SCORCH ? 0.25 : (size + 2) * PIXEL;
            Vec3 position = snapToFace(impact.position(), impact.blockPos(), impact.face(), bounds, headroom);
            return new Hole(impact.blockPos(), position, impact.face(), mark, size, random.m_188503_(4),
                    lifetimeTicks, 0);
        }

        /**
         * Whether another hole lies on the same face within half the larger mark cell of this one.
         */
        public boolean overlaps(Hole other) {
            // Distances are compared squared, so the reach is squared as well.
            double reach = Math.max(mark.cell(), other.mark.cell()) * 0.5;
            return blockPos.equals(other.blockPos)
                    && face == other.face
                    && position.m_82557_(other.position) < reach * reach;
        }

        /**
         * The hole after this one lands on {@code older}: it keeps the older hole's place and rotation,
         * a scorch on either side wins, and an unchanged mark is raised to at least size one.
         */
        public Hole growFrom(Hole older) {
            // A scorch on either side decides the mark.
            Surface.Mark layered = mark == Surface.Mark.SCORCH || older.mark == Surface.Mark.SCORCH
                    ? Surface.Mark.SCORCH
                    : older.mark;
            // The grown size never drops below either hole's size.
            int span = Math.max(older.size, size);
            // While the mark is unchanged the size steps up by one only until it reaches max(1,
            // span), so two size-0 holes make size 1 and it stays there.
            int cap = Math.max(1, span);
            // When a scorch replaces another mark, the newer hole's size is taken as is.
            int step = layered == older.mark ? Math.min(cap, span + 1) : size;
            // The merged hole starts its lifetime again at age 0.
            return new Hole(older.blockPos, older.position, older.face, layered, step, older.rotation,
                    lifetimeTicks, 0);
        }

        /**
         * Whether two holes are the same hole seen twice.
         */
        public boolean samePlace(Hole other) {
            return blockPos.equals(other.blockPos) && face == other.face
                    && position.m_82557_(other.position) < 1.0e-6;
        }

        /**
         * A copy at another age.
         */
        public Hole withAge(int age) {
            return new Hole(blockPos, position, face, mark, size, rotation, lifetimeTicks, age);
        }

        public void write(FriendlyByteBuf buf) {
            buf.m_130064_(blockPos);
            // The position is sent as an offset within the block, so float precision is kept near
            // the origin.
            buf.writeFloat((float) (position.f_82479_ - blockPos.m_123341_()));
            buf.writeFloat((float) (position.f_82480_ - blockPos.m_123342_()));
            buf.writeFloat((float) (position.f_82481_ - blockPos.m_123343_()));
            buf.writeByte(face.m_122411_());
            buf.writeByte(mark.ordinal());
            // Rotation takes the low two bits and size the bits above, so size must stay below 32
            // to fit a signed byte.
            buf.writeByte((size << 2) | rotation);
            buf.m_130130_(lifetimeTicks);
            buf.m_130130_(ageTicks);
        }

        public static Hole read(FriendlyByteBuf buf) {
            BlockPos blockPos = buf.m_130135_();
            Vec3 position = new Vec3(blockPos.m_123341_() + buf.readFloat(), blockPos.m_123342_() + buf.readFloat(),
                    blockPos.m_123343_() + buf.readFloat());
            Direction face = Direction.m_122376_(buf.readByte());
            Surface.Mark mark = Surface.Mark.byId(buf.readByte());
            int packed = buf.readByte();
            // Keep the size within the mark's range.
            int size = Mth.m_14045_(packed >> 2, 0, mark.sizes() - 1);
            int rotation = packed & 0b11;
            return new Hole(blockPos, position, face, mark, size, rotation, buf.m_130242_(), buf.m_130242_());
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("pos", blockPos.m_121878_());
            tag.m_128350_("x", (float) (position.f_82479_ - blockPos.m_123341_()));
            tag.m_128350_("y", (float) (position.f_82480_ - blockPos.m_123342_()));
            tag.m_128350_("z", (float) (position.f_82481_ - blockPos.m_123343_()));
            tag.m_128344_("face", (byte) face.m_122411_());
            tag.m_128344_("mark", (byte) mark.ordinal());
            tag.m_128344_("size", (byte) size);
            tag.m_128344_("rotation", (byte) rotation);
            tag.m_128405_("lifetime", lifetimeTicks);
            // Age is not saved, so loaded holes start at age 0 with their full lifetime.
            return tag;
        }

        public static Hole load(CompoundTag tag) {
            BlockPos blockPos = BlockPos.m_122022_(tag.m_128454_("pos"));
            Surface.Mark mark = Surface.Mark.byId(tag.m_128445_("mark"));
            // Keep the size within the mark's range.
            int size = Mth.m_14045_(tag.m_128445_("size"), 0, mark.sizes() - 1);
            return new Hole(blockPos, new Vec3(blockPos.m_123341_() + tag.m_128457_("x"),
                    blockPos.m_123342_() + tag.m_128457_("y"), blockPos.m_123343_() + tag.m_128457_("z")),
                    Direction.m_122376_(tag.m_128445_("face")), mark, size, tag.m_128445_("rotation") & 0b11,
                    tag.m_128451_("lifetime"), 0);
        }

        /**
         * Keeps the footprint on the struck face and inside its bounds.
         */
        private static Vec3 snapToFace(Vec3 position, BlockPos blockPos, Direction face, AABB box, double headroom) {
            // The coordinate along the face normal stays as hit; the other two are clamped into the bounds.
            Direction.Axis axis = face.m_122434_();
            double x = axis == Direction.Axis.X ? position.f_82479_ : snap(position.f_82479_, blockPos.m_123341_() + box.f_82288_, blockPos.m_123341_() + box.f_82291_, headroom);
            double y = axis == Direction.Axis.Y ? position.f_82480_ : snap(position.f_82480_, blockPos.m_123342_() + box.f_82289_, blockPos.m_123342_() + box.f_82292_, headroom);
            double z = axis == Direction.Axis.Z ? position.f_82481_ : snap(position.f_82481_, blockPos.m_123343_() + box.f_82290_, blockPos.m_123343_() + box.f_82293_, headroom);
            return new Vec3(x, y, z);
        }

        private static double snap(double value, double min, double max, double headroom) {
            // A face smaller than the footprint has no safe range to keep it in, so it is centred instead.
            double clamped = max - min <= headroom * 2
                    ? (min + max) * 0.5
                    : Mth.m_14008_(value, min + headroom, max - headroom);
            // The result snaps to the pixel grid, so 0.53 becomes 0.5.
            return Math.round(clamped / PIXEL) * PIXEL;
        }
    }
}
