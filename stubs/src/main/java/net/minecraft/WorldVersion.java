// Stand-in for Minecraft 1.20.1's WorldVersion (version info of the running game), written for this mod's calls.
package net.minecraft;

import net.minecraft.server.packs.PackType;

public interface WorldVersion {
    /** getPackVersion(type): pack format number for that pack type. */
    int m_264084_(PackType type);
}
