// Stand-in for TaCZ's AmmoHitBlockEvent, written for this mod's reflective calls.
package com.tacz.guns.api.event.server;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Event;

/** Forge bus, server side, when a TaCZ bullet hits a block. */
public class AmmoHitBlockEvent extends Event {
    private final Level level;
    private final BlockHitResult hitResult;
    private final Entity ammo;

    public AmmoHitBlockEvent(Level level, BlockHitResult hitResult, Entity ammo) {
        this.level = level;
        this.hitResult = hitResult;
        this.ammo = ammo;
    }

    public Level getLevel() { return level; }
    public BlockHitResult getHitResult() { return hitResult; }
    public Entity getAmmo() { return ammo; }
}
