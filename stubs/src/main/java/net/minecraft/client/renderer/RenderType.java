// Stand-in for Minecraft 1.20.1's RenderType, written for this mod's calls.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** A drawing setup on a texture; one shared instance per texture id. */
public record RenderType(String name, ResourceLocation texture) {
    private static final Map<ResourceLocation, RenderType> TEXT_POLYGON_OFFSET = new ConcurrentHashMap<>();

    /** textPolygonOffset(texture): translucent textured quads with polygon offset. */
    public static RenderType m_181444_(ResourceLocation texture) {
        return TEXT_POLYGON_OFFSET.computeIfAbsent(texture, t -> new RenderType("text_polygon_offset", t));
    }
}
