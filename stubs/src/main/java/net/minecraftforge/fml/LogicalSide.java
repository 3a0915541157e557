// Stand-in for Forge's LogicalSide, written for this mod's calls.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
