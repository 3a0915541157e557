// Stand-in for Forge's EntityJoinLevelEvent, written for this mod's calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Cancelling it keeps the entity out of the level. */
public class EntityJoinLevelEvent extends EntityEvent {
    private final Level level;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk) {
        super(entity);
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    public Level getLevel() {
        return level;
    }

    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
