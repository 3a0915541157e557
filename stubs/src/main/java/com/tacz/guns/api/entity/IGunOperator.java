// Stand-in for TaCZ's IGunOperator, written for this mod's reflective calls.
package com.tacz.guns.api.entity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/** The gun-handling view of a living entity. */
@FunctionalInterface
public interface IGunOperator {
    /** Host side: aim-down-sights progress 0..1 per entity (absent = 0). */
    Map<LivingEntity, Float> AIMING = new WeakHashMap<>();

    static IGunOperator fromLivingEntity(LivingEntity entity) { return () -> AIMING.getOrDefault(entity, 0f); }

    float getSynAimingProgress();
}
