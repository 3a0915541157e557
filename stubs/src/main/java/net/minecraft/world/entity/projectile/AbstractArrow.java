// Stand-in for Minecraft 1.20.1's AbstractArrow, written for this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Arrows and tridents stick where they hit and fall again once that block is gone. */
public abstract class AbstractArrow extends Projectile {
    private BlockPos stuckIn;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 at = hit.m_82450_();
        m_20343_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        stuckIn = hit.m_82425_();
    }

    @Override
    protected boolean stopped() {
        // Only air frees it; vanilla frees on any lost collision.
        if (stuckIn != null && m_9236_().m_8055_(stuckIn).m_60795_()) {
            stuckIn = null;
        }
        return stuckIn != null;
    }
}
