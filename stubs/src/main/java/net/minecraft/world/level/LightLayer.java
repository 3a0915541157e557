// Stand-in for Minecraft 1.20.1's LightLayer, written for this mod's calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
