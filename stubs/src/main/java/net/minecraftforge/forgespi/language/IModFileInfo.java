// Stand-in for Forge SPI's IModFileInfo, written for this mod's calls.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
