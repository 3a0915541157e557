// Stand-in for Minecraft 1.20.1's PathPackResources, written for this mod's calls.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** A pack served from a directory, or a folder in a jar's file system. */
public record PathPackResources(String name, Path root, boolean builtin) implements PackResources {
    @Override
    public InputStream getRootResource(String file) throws IOException {
        var path = root.resolve(file);
        // Vanilla returns an IoSupplier instead.
        return Files.isRegularFile(path) ? Files.newInputStream(path) : null;
    }
}
