// Stand-in for Minecraft 1.20.1's Pack, written for this mod's calls.
package net.minecraft.server.packs.repository;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.flag.FeatureFlagSet;

/** A pack the repository lists: id, title, metadata and how to open it. */
public record Pack(String id, Component title, boolean required, ResourcesSupplier resources, Info info,
                   PackType type, Position position, boolean fixedPosition, PackSource source) {

    /** create: with metadata given here, no pack.mcmeta needed. */
    public static Pack m_245512_(String id, Component title, boolean required, ResourcesSupplier resources, Info info,
                                 PackType type, Position position, boolean fixedPosition, PackSource source) {
        return new Pack(id, title, required, resources, info, type, position, fixedPosition, source);
    }

    /** readMetaAndCreate: reads pack.mcmeta through the supplier; null when it cannot. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources,
                                 PackType type, Position position, PackSource source) {
        try (var pack = resources.m_247679_(id); var in = pack.getRootResource("pack.mcmeta")) {
            var meta = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("pack");
            var description = meta.get("description");
            // Only a string description becomes text; any other JSON shows raw, where vanilla
            // parses it as a text component.
            var info = new Info(Component.m_237113_(description.isJsonPrimitive() ? description.getAsString() : description.toString()),
                    meta.get("pack_format").getAsInt(), FeatureFlagSet.m_246902_());
            return new Pack(id, title, required, resources, info, type, position, false, source);
        } catch (Exception e) {
            return null; // missing or broken metadata: the pack is skipped, as vanilla logs and skips it
        }
    }

    /** The metadata pack.mcmeta holds. */
    public record Info(Component description, int format, FeatureFlagSet requestedFeatures) {
    }

    public enum Position { TOP, BOTTOM }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources m_247679_(String packId); // open
    }
}
