// Stand-in for Minecraft 1.20.1's DimensionDataStorage, written for this mod's calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** SavedData of one level, cached by name and kept in {@code <dataDir>/<name>.dat}. */
public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            CompoundTag tag = read(file(name));
            data = tag != null ? loader.apply(tag) : factory.get();
            cache.put(name, data);
        }
        return data;
    }

    private static CompoundTag read(Path file) {
        try {
            return NbtIo.read(file);
        } catch (Exception e) {
            // A failed read throws here; vanilla logs the error and uses the factory instead.
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** Writes every dirty entry and marks it clean. */
    public void save() {
        try {
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                SavedData data = entry.getValue();
                if (data.m_77764_()) {
                    Files.createDirectories(dataDir);
                    // The file holds the data's tag itself; vanilla nests it under "data" beside a
                    // data version.
                    NbtIo.write(data.m_7176_(new CompoundTag()), file(entry.getKey()));
                    data.m_77760_(false);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(String name) {
        return dataDir.resolve(name + ".dat");
    }
}
