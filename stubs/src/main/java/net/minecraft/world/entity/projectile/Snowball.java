// Stand-in for Minecraft 1.20.1's Snowball, written for this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Snowball extends Projectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    @Override
    protected double gravity() { return 0.03; }
}
