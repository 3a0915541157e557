// Stand-in for Minecraft 1.20.1's ParticleRenderType, written for this mod's calls.
package net.minecraft.client.particle;

/** The sheet a particle is drawn with; only told apart here, nothing is drawn. */
public interface ParticleRenderType {
    ParticleRenderType f_107429_ = new ParticleRenderType() { }; // TERRAIN_SHEET: block atlas sprites
    ParticleRenderType f_107431_ = new ParticleRenderType() { }; // PARTICLE_SHEET_TRANSLUCENT
}
