/*
 * Holds the colour, size and lifetime payload for tinted particles and converts it between a
 * command-style text string, a network buffer and a codec with named fields. createType builds a
 * particle type that pairs the text and buffer deserializer with a codec bound to that same type.
 * Every decoding path ends in the canonical constructor, so stored values always sit inside its
 * bounds. The buffer writer and the buffer reader must keep the same field order.
 */
package com.almelor.tacticaldustfx;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Particle options carrying an RGB colour, scale, and lifetime, used by
 * every tinted particle type. Values are clamped on construction.
 */
public record TintedParticleOptions(ParticleType<TintedParticleOptions> type, float red, float green, float blue,
        float scale, int lifetime) implements ParticleOptions {
    /**
     * The text form expects a space before each of five values: r, g, b and scale as floats, then
     * an integer lifetime. Any other input makes the reader throw CommandSyntaxException.
     */
    @SuppressWarnings("deprecation")
    private static final Deserializer<TintedParticleOptions> DESERIALIZER = new Deserializer<>() {
        @Override
        public TintedParticleOptions m_5739_(ParticleType<TintedParticleOptions> type, StringReader reader)
                throws CommandSyntaxException {
            reader.expect(' ');
            float r = reader.readFloat();
            reader.expect(' ');
            float g = reader.readFloat();
            reader.expect(' ');
            float b = reader.readFloat();
            reader.expect(' ');
            float scale = reader.readFloat();
            reader.expect(' ');
            int lifetime = reader.readInt();
            return new TintedParticleOptions(type, r, g, b, scale, lifetime);
        }

        @Override
        public TintedParticleOptions m_6507_(ParticleType<TintedParticleOptions> type, FriendlyByteBuf buf) {
            // Reads the fields in the same order m_7711_ writes them, four floats and then the
            // lifetime via m_130242_. Reordering either side would misread every received
            // particle.
            return new TintedParticleOptions(type, buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.m_130242_());
        }
    };

    /**
     * Bounds are 0 to 1 for each colour channel, 0.01 to 16 for scale and 1 to 72000 for lifetime.
     * This runs on every construction, so decoded values and values built in code both end up
     * inside these bounds.
     */
    public TintedParticleOptions {
        red = Mth.m_14036_(red, 0.0F, 1.0F);
        green = Mth.m_14036_(green, 0.0F, 1.0F);
        blue = Mth.m_14036_(blue, 0.0F, 1.0F);
        scale = Mth.m_14036_(scale, 0.01F, 16.0F);
        lifetime = Mth.m_14045_(lifetime, 1, 72000);
    }

    /**
     * Unpacks a 0xRRGGBB integer. For example, 0xFF8000 gives red 1.0, green 128/255 ≈ 0.502 and
     * blue 0.0. The masks ignore any bits above the low 24.
     */
    public static TintedParticleOptions of(ParticleType<TintedParticleOptions> type, int rgb, float scale, int lifetime) {
        return new TintedParticleOptions(type, ((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F,
                (rgb & 0xFF) / 255.0F, scale, lifetime);
    }

    @SuppressWarnings("deprecation")
    static ParticleType<TintedParticleOptions> createType() {
        return new ParticleType<>(false, DESERIALIZER) {
            @Override
            public Codec<TintedParticleOptions> m_7652_() {
                return codec(this);
            }
        };
    }

    /**
     * The type is not encoded as a field; decoded options take the type this codec was built for,
     * and their values pass through the constructor's clamping.
     */
    private static Codec<TintedParticleOptions> codec(ParticleType<TintedParticleOptions> type) {
        return RecordCodecBuilder.create(instance -> instance.group(
                Codec.FLOAT.fieldOf("r").forGetter(TintedParticleOptions::red),
                Codec.FLOAT.fieldOf("g").forGetter(TintedParticleOptions::green),
                Codec.FLOAT.fieldOf("b").forGetter(TintedParticleOptions::blue),
                Codec.FLOAT.fieldOf("scale").forGetter(TintedParticleOptions::scale),
                Codec.INT.fieldOf("lifetime").forGetter(TintedParticleOptions::lifetime)
        ).apply(instance, (r, g, b, scale, lifetime) -> new TintedParticleOptions(type, r, g, b, scale, lifetime)));
    }

    @Override
    public ParticleType<TintedParticleOptions> m_6012_() {
        return this.type;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(this.red);
        buf.writeFloat(this.green);
        buf.writeFloat(this.blue);
        buf.writeFloat(this.scale);
        // The lifetime is written with m_130130_, which must stay paired with m_130242_ on the
        // read side.
        buf.m_130130_(this.lifetime);
    }

    @Override
    public String m_5942_() {
        // Prints the type key and then the values in the order the text deserializer reads them.
        // Floats get only three decimals, so a text round trip can shift a value slightly, for
        // example 0.50196 becomes 0.502.
        return String.format(Locale.ROOT, "%s %.3f %.3f %.3f %.3f %d",
                ForgeRegistries.PARTICLE_TYPES.getKey(this.type),
                this.red, this.green, this.blue, this.scale, this.lifetime);
    }
}
