// Stand-in for Minecraft 1.20.1's Tag (an NBT element), written for this mod's calls.
package net.minecraft.nbt;

public interface Tag {
    /** getId: the NBT type id (1 byte, 3 int, 4 long, 5 float, 8 string, 9 list, 10 compound). */
    byte m_7060_();
}
