// Stand-in for Forge's ModList, written for this mod's calls.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/** Filled by ModLoader.load: mods.toml ids plus the ids the host reports as loaded. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private final Map<String, IModFileInfo> files = new ConcurrentHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Null for a mod without a known file. */
    public IModFileInfo getModFileById(String modId) {
        return files.get(modId);
    }

    void add(String modId, Path root) {
        loaded.add(modId);
        if (root != null) {
            files.put(modId, new ModFile(root));
        }
    }

    /** A mod's class-path entry: a directory or the root of a jar file system. */
    record ModFile(Path root) implements IModFileInfo, IModFile {
        @Override
        public IModFile getFile() {
            return this;
        }

        @Override
        public Path findResource(String... path) {
            Path result = root;
            for (String part : path) {
                result = result.resolve(part);
            }
            return result;
        }
    }
}
