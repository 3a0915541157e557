// Stand-in for Forge's IConfigSpec, written for this mod's calls (plus the host's load/unload).
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Host side: reads the file (writing defaults when absent, correcting bad values). */
    void load(Path file);

    /** Host side: forgets the loaded values, so reads give the defaults again. */
    void unload();
}
