// Stand-in for Minecraft 1.20.1's BlockGetter, written for this mod's calls and the host's ray casts.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Read access to blocks and fluids. */
public interface BlockGetter {
    /** getBlockState: never null (air where there is nothing). */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState */
    FluidState m_6425_(BlockPos pos);

    /**
     * clip: walks the blocks the segment passes through, in order, and returns the first hit on a
     * block shape (collider or outline, as the context says) or a picked fluid; a MISS at the end
     * point when nothing is hit.
     */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        // Fraction of the segment per block along each axis, and the fraction at the next boundary.
        double tdx = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z) * tdz;
        while (true) {
            BlockHitResult hit = clipBlock(context, new BlockPos(x, y, z));
            if (hit != null) {
                return hit;
            }
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1.0) {
                break;
            }
            if (t == tx) {
                x += sx;
                tx += tdx;
            } else if (t == ty) {
                y += sy;
                ty += tdy;
            } else {
                z += sz;
                tz += tdz;
            }
        }
        return BlockHitResult.m_82426_(to, Direction.m_122366_(-dx, -dy, -dz), BlockPos.m_274446_(to));
    }

    /** The nearer of the block-shape hit and the fluid hit inside one block, or null. */
    @Nullable
    private BlockHitResult clipBlock(ClipContext context, BlockPos pos) {
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        BlockHitResult block = context.m_45694_(m_8055_(pos), this, pos).clip(from, to, pos);
        BlockHitResult fluid = context.m_45698_(m_6425_(pos), this, pos).clip(from, to, pos);
        if (block == null || fluid == null) {
            return block == null ? fluid : block;
        }
        return from.m_82557_(fluid.m_82450_()) < from.m_82557_(block.m_82450_()) ? fluid : block;
    }
}
