// Stand-in for Forge SPI's IModFile, written for this mod's calls.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of a resource inside the mod file, whether or not anything exists there. */
    Path findResource(String... path);
}
