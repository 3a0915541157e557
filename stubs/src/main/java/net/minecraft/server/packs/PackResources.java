// Stand-in for Minecraft 1.20.1's PackResources, written for this mod's calls.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;

/** An opened pack. */
public interface PackResources extends AutoCloseable {
    /** A file at the pack's root (such as pack.mcmeta), null when absent. */
    InputStream getRootResource(String file) throws IOException;

    /**
     * An empty default, where vanilla leaves close abstract.
     */
    @Override
    default void close() {
    }
}
