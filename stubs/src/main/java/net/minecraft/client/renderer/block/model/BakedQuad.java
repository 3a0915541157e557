// Stand-in for Minecraft 1.20.1's BakedQuad, written for this mod's calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** A model face: 4 vertices of 8 ints (x, y, z, colour, u, v, light, normal). */
public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
    }

    public int[] m_111303_() { return vertices; }
    public boolean m_111304_() { return tintIndex != -1; }
    public int m_111305_() { return tintIndex; }
    public Direction m_111306_() { return direction; }
    public TextureAtlasSprite m_173410_() { return sprite; }
}
