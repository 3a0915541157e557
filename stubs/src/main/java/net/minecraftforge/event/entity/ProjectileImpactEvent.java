// Stand-in for Forge's ProjectileImpactEvent, written for this mod's calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

/** Cancelling it stops the projectile from reacting to the hit. */
public class ProjectileImpactEvent extends EntityEvent {
    private final HitResult ray;
    private final Projectile projectile;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.projectile = projectile;
        this.ray = ray;
    }

    public HitResult getRayTraceResult() {
        return ray;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
