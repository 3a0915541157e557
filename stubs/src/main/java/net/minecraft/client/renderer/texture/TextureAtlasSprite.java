// Stand-in for Minecraft 1.20.1's TextureAtlasSprite, written for this mod's calls.
package net.minecraft.client.renderer.texture;

/** A sprite placed in an atlas: its contents and its UV rectangle there. */
public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public SpriteContents m_245424_() { return contents; }
    public float m_118409_() { return u0; }
    public float m_118410_() { return u1; }
    public float m_118411_() { return v0; }
    public float m_118412_() { return v1; }
}
