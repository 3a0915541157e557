// Stand-in for SuperbWarfare's ProjectileHitEvent, written for this mod's reflective calls.
package com.atsuishio.superbwarfare.api.event;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Event;

/** Forge bus, server side, when a SuperbWarfare projectile hits something. */
public abstract class ProjectileHitEvent extends Event {
    private final Entity projectile;

    protected ProjectileHitEvent(Entity projectile) { this.projectile = projectile; }

    public Entity getProjectile() { return projectile; }

    /** It hit a block face at an exact point. */
    public static class HitBlock extends ProjectileHitEvent {
        private final BlockPos pos;
        private final Direction face;
        private final Vec3 hitVec;

        public HitBlock(Entity projectile, BlockPos pos, Direction face, Vec3 hitVec) {
            super(projectile);
            this.pos = pos;
            this.face = face;
            this.hitVec = hitVec;
        }

        public BlockPos getPos() { return pos; }
        public Direction getFace() { return face; }
        public Vec3 getHitVec() { return hitVec; }
    }
}
