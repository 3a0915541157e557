// Stand-in for Minecraft 1.20.1's TextureManager, written for this mod's calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Textures by id; a render type on an id draws with the texture registered under it. */
public class TextureManager {
    /**
     * Unlike vanilla, a replaced texture stays open.
     */
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register(id, texture). */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }

    /** Host side. */
    public AbstractTexture getTexture(ResourceLocation id) { return textures.get(id); }
}
