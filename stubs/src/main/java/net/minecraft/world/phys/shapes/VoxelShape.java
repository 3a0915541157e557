// Stand-in for Minecraft 1.20.1's VoxelShape, written for this mod's calls and the host's ray casts.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** A block shape: a list of boxes in block-local coordinates (0..1 for a full cube). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** isEmpty */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** bounds: the box around every part; vanilla throws on an empty shape. */
    public AABB m_83215_() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return new AABB(m_83288_(Direction.Axis.X), m_83288_(Direction.Axis.Y), m_83288_(Direction.Axis.Z),
                m_83297_(Direction.Axis.X), m_83297_(Direction.Axis.Y), m_83297_(Direction.Axis.Z));
    }

    /** min(axis); +infinity for an empty shape. */
    public double m_83288_(Direction.Axis axis) {
        return boxes.stream().mapToDouble(b -> b.m_82340_(axis)).min().orElse(Double.POSITIVE_INFINITY);
    }

    /** max(axis); -infinity for an empty shape. */
    public double m_83297_(Direction.Axis axis) {
        return boxes.stream().mapToDouble(b -> b.m_82374_(axis)).max().orElse(Double.NEGATIVE_INFINITY);
    }

    /**
     * Host side: where the segment first meets this shape placed at pos, or null. A segment that
     * starts inside a box hits at its start, with the face opposite its direction (vanilla's rule).
     */
    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) {
            return null;
        }
        // Vanilla returns null for a near-zero-length segment; this stub does not.
        Vec3 d = to.m_82546_(from);
        for (AABB local : boxes) {
            AABB box = local.m_82338_(pos);
            // Vanilla tests a point 0.001 along the segment, not the start itself.
            if (from.f_82479_ > box.f_82288_ && from.f_82479_ < box.f_82291_ && from.f_82480_ > box.f_82289_
                    && from.f_82480_ < box.f_82292_ && from.f_82481_ > box.f_82290_ && from.f_82481_ < box.f_82293_) {
                return new BlockHitResult(from, Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_), pos, true);
            }
        }
        return AABB.m_82342_(boxes, from, to, pos);
    }

    /** Host side (isFaceSturdy): the boxes touching that side cover the whole face, checked per pixel. */
    public boolean faceFull(Direction side) {
        Direction.Axis axis = side.m_122434_();
        Direction.Axis[] axes = Direction.Axis.values();
        Direction.Axis u = axes[(axis.ordinal() + 1) % 3], v = axes[(axis.ordinal() + 2) % 3];
        boolean positive = (side.m_122411_() & 1) == 1; // UP, SOUTH, EAST
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                double a = (i + 0.5) / 16, b = (j + 0.5) / 16;
                if (boxes.stream().noneMatch(box -> (positive ? box.m_82374_(axis) >= 1 - 1e-7 : box.m_82340_(axis) <= 1e-7)
                        && box.m_82340_(u) <= a && a <= box.m_82374_(u) && box.m_82340_(v) <= b && b <= box.m_82374_(v))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Host side (isCollisionShapeFullBlock): one box fills the unit cube. */
    public boolean isFullBlock() {
        // Vanilla also accepts several boxes that together fill the cube.
        return boxes.stream().anyMatch(b -> b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0
                && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1);
    }
}
