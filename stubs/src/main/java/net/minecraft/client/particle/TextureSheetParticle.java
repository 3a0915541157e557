// Stand-in for Minecraft 1.20.1's TextureSheetParticle (with SingleQuadParticle's quad size), written for this mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A particle drawn as one camera-facing quad with a sprite; nothing is drawn here. */
public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_; // quadSize: half the quad's side, in blocks
    protected TextureAtlasSprite f_108321_; // sprite

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        f_107663_ = 0.1f * (f_107223_.m_188501_() * 0.5f + 0.5f) * 2f; // 0.1..0.2
    }

    /** getRenderType: which sheet (atlas, blending) the quad is drawn with. */
    public abstract ParticleRenderType m_7556_();

    /** setSprite */
    protected void m_108337_(TextureAtlasSprite sprite) { f_108321_ = sprite; }

    /** pickSprite: a random one of the set. */
    protected void m_108335_(SpriteSet sprites) { m_108337_(sprites.m_213979_(f_107223_)); }

    /** setSpriteFromAge: the set as an animation over the lifetime. */
    public void m_108339_(SpriteSet sprites) {
        if (!f_107220_) {
            m_108337_(sprites.m_5819_(f_107224_, f_107225_));
        }
    }
}
