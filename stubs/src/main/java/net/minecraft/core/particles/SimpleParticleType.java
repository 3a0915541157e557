// Stand-in for Minecraft 1.20.1's SimpleParticleType, written for this mod's calls.
package net.minecraft.core.particles;

import com.google.gson.JsonObject;
import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.registries.ForgeRegistries;

/** A particle without payload: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    @SuppressWarnings("deprecation")
    private static final Deserializer<SimpleParticleType> DESERIALIZER = new Deserializer<>() {
        @Override
        public SimpleParticleType m_5739_(ParticleType<SimpleParticleType> type, StringReader reader) {
            return (SimpleParticleType) type;
        }

        @Override
        public SimpleParticleType m_6507_(ParticleType<SimpleParticleType> type, FriendlyByteBuf buf) {
            return (SimpleParticleType) type;
        }
    };

    // Encodes as an empty object, decodes to this type (vanilla's unit codec).
    private final Codec<SimpleParticleType> codec = Codec.of(type -> new JsonObject(), json -> this);

    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter, DESERIALIZER);
    }

    @Override
    public SimpleParticleType m_6012_() {
        return this;
    }

    @Override
    public Codec<SimpleParticleType> m_7652_() {
        return codec;
    }

    /** No payload to write. */
    @Override
    public void m_7711_(FriendlyByteBuf buf) {
    }

    @Override
    public String m_5942_() {
        return String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(this));
    }
}
