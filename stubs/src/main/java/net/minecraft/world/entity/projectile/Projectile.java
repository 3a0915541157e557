// Stand-in for Minecraft 1.20.1's Projectile, written for this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/** Flies with drag and gravity and hits blocks (no entity hits in this host). */
public abstract class Projectile extends Entity {
    private static final int MAX_AGE = 1200;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity m_19749_() { return owner; }
    public void m_5602_(Entity owner) { this.owner = owner; }

    /** Host side: fired by the shooter from its eyes along its look, at speed blocks per tick. */
    public void launch(Entity shooter, float speed) {
        m_5602_(shooter);
        Vec3 eye = shooter.m_146892_();
        moveTo(eye.f_82479_, eye.f_82480_ - 0.1, eye.f_82481_, shooter.m_146908_(), shooter.m_146909_());
        m_20256_(shooter.m_20154_().m_82490_(speed));
    }

    /** Downward acceleration in blocks per tick per tick. */
    protected double gravity() { return 0.05; }

    /** Called when a block hit was not cancelled; the default is to vanish like a snowball. */
    protected void onHitBlock(BlockHitResult hit) { m_146870_(); }

    /** Whether the projectile no longer moves (stuck in a block). */
    protected boolean stopped() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!stopped()) {
            move();
        }
        // Cut at y -64; vanilla removes 64 blocks below the world floor.
        if (m_20186_() < -64 || tickCount > MAX_AGE) {
            m_146870_();
        }
    }

    private void move() {
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        BlockHitResult hit = m_9236_().m_45547_(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The event sees the flight velocity; a cancelled hit lets the projectile fly on.
        if (hit.m_6662_() == HitResult.Type.BLOCK
                && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) {
            onHitBlock(hit);
            return;
        }
        m_20343_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Water drag 0.8 for all; vanilla arrows use 0.6, tridents 0.99.
        Vec3 motion = m_20184_().m_82490_(m_20069_() ? 0.8 : 0.99);
        m_20334_(motion.f_82479_, motion.f_82480_ - gravity(), motion.f_82481_);
    }
}
