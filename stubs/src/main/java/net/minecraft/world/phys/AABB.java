// Stand-in for Minecraft 1.20.1's AABB (immutable axis-aligned box), written for this mod's calls and the host's ray casts.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.jetbrains.annotations.Nullable;

public class AABB {
    private static final double EPSILON = 1.0E-7;
    /** minX, minY, minZ, maxX, maxY, maxZ */
    public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2);
        f_82289_ = Math.min(y1, y2);
        f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2);
        f_82292_ = Math.max(y1, y2);
        f_82293_ = Math.max(z1, z2);
    }

    /** The unit box of a block. */
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    /** move(pos) */
    public AABB m_82338_(BlockPos pos) {
        return m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** move(dx, dy, dz) */
    public AABB m_82386_(double dx, double dy, double dz) {
        return new AABB(f_82288_ + dx, f_82289_ + dy, f_82290_ + dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
    }

    /** inflate: every side grows by amount. */
    public AABB m_82400_(double a) {
        return new AABB(f_82288_ - a, f_82289_ - a, f_82290_ - a, f_82291_ + a, f_82292_ + a, f_82293_ + a);
    }

    /** contains(point): min <= v < max on each axis. */
    public boolean m_82390_(Vec3 p) {
        return p.f_82479_ >= f_82288_ && p.f_82479_ < f_82291_ && p.f_82480_ >= f_82289_ && p.f_82480_ < f_82292_
                && p.f_82481_ >= f_82290_ && p.f_82481_ < f_82293_;
    }

    /** min(axis) */
    public double m_82340_(Direction.Axis axis) {
        return switch (axis) { case X -> f_82288_; case Y -> f_82289_; case Z -> f_82290_; };
    }

    /** max(axis) */
    public double m_82374_(Direction.Axis axis) {
        return switch (axis) { case X -> f_82291_; case Y -> f_82292_; case Z -> f_82293_; };
    }

    /** getXsize, getYsize, getZsize */
    public double m_82362_() { return f_82291_ - f_82288_; }

    public double m_82376_() { return f_82292_ - f_82289_; }

    public double m_82385_() { return f_82293_ - f_82290_; }

    /** Host-side clip(boxes, from, to, pos): nearest entry into any box (block-local, moved by pos), with its face; null on a miss. */
    @Nullable
    public static BlockHitResult m_82342_(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] t = {1.0};
        Vec3 d = to.m_82546_(from);
        Direction face = null;
        for (AABB box : boxes) {
            face = box.m_82338_(pos).enter(from, d, t, face);
        }
        return face == null ? null : new BlockHitResult(from.m_82549_(d.m_82490_(t[0])), face, pos, false);
    }

    // Slab test: for each axis the ray moves along, the face it could enter through; keeps the
    // smallest fraction t in (0, t[0]) whose hit point lies within that face.
    @Nullable
    private Direction enter(Vec3 o, Vec3 d, double[] t, @Nullable Direction face) {
        double dx = d.f_82479_, dy = d.f_82480_, dz = d.f_82481_;
        if (Math.abs(dx) > EPSILON) {
            face = face(t, face, dx > 0 ? f_82288_ : f_82291_, o.f_82479_, dx, o.f_82480_, dy, f_82289_, f_82292_,
                    o.f_82481_, dz, f_82290_, f_82293_, dx > 0 ? Direction.WEST : Direction.EAST);
        }
        if (Math.abs(dy) > EPSILON) {
            face = face(t, face, dy > 0 ? f_82289_ : f_82292_, o.f_82480_, dy, o.f_82479_, dx, f_82288_, f_82291_,
                    o.f_82481_, dz, f_82290_, f_82293_, dy > 0 ? Direction.DOWN : Direction.UP);
        }
        if (Math.abs(dz) > EPSILON) {
            face = face(t, face, dz > 0 ? f_82290_ : f_82293_, o.f_82481_, dz, o.f_82479_, dx, f_82288_, f_82291_,
                    o.f_82480_, dy, f_82289_, f_82292_, dz > 0 ? Direction.NORTH : Direction.SOUTH);
        }
        return face;
    }

    private static Direction face(double[] t, @Nullable Direction current, double plane, double a, double da,
            double b, double db, double minB, double maxB, double c, double dc, double minC, double maxC, Direction side) {
        double s = (plane - a) / da;
        double pb = b + s * db, pc = c + s * dc;
        if (s > 0 && s < t[0] && pb > minB - EPSILON && pb < maxB + EPSILON && pc > minC - EPSILON && pc < maxC + EPSILON) {
            t[0] = s;
            return side;
        }
        return current;
    }
}
