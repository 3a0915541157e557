// Stand-in for Minecraft 1.20.1's ParticleType, written for this mod's calls and the host's particle command.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

/** A registered particle kind, with the readers for its options. */
@SuppressWarnings("deprecation")
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    private final ParticleOptions.Deserializer<T> deserializer;

    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.overrideLimiter = overrideLimiter;
        this.deserializer = deserializer;
    }

    /** getDeserializer: the command and network reader */
    public ParticleOptions.Deserializer<T> m_123743_() {
        return deserializer;
    }

    /** codec */
    public abstract Codec<T> m_7652_();
}
