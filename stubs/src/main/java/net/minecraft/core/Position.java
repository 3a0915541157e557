// Stand-in for Minecraft 1.20.1's Position (a point with double coordinates), written for this mod's calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
