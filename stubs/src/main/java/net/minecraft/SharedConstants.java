// Stand-in for Minecraft 1.20.1's SharedConstants (game version constants), written for this mod's calls.
package net.minecraft;

import net.minecraft.server.packs.PackType;

public final class SharedConstants {
    // Pack formats of 1.20.1: resource packs 15, data packs 15.
    public static final int RESOURCE_PACK_FORMAT = 15, DATA_PACK_FORMAT = 15;
    private static final WorldVersion CURRENT =
            type -> type == PackType.CLIENT_RESOURCES ? RESOURCE_PACK_FORMAT : DATA_PACK_FORMAT;

    private SharedConstants() {
    }

    /** getCurrentVersion */
    public static WorldVersion m_183709_() {
        return CURRENT;
    }
}
