// Stand-in for Minecraft 1.20.1's ParticleProvider, written for the mod's particle providers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    /** createParticle(options, level, x, y, z, xd, yd, zd); null makes nothing. */
    Particle m_6966_(T options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd);
}
