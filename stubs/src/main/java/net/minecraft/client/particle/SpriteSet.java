// Stand-in for Minecraft 1.20.1's SpriteSet, written for the mod's particle providers.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites a particle type's definition lists. */
public interface SpriteSet {
    TextureAtlasSprite m_5819_(int age, int lifetime); // get(age, lifetime)

    TextureAtlasSprite m_213979_(RandomSource random); // get(random)
}
