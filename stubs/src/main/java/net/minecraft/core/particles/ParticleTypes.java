// Stand-in for Minecraft 1.20.1's ParticleTypes, written for this mod's calls.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla particle types the mod uses, registered under their vanilla ids. */
public final class ParticleTypes {
    /** BLOCK */
    @SuppressWarnings("deprecation")
    public static final ParticleType<BlockParticleOption> f_123794_ = reg("block",
            new ParticleType<>(false, BlockParticleOption.f_123624_) {
                @Override
                public Codec<BlockParticleOption> m_7652_() {
                    return BlockParticleOption.m_123634_(this);
                }
            });
    /** BUBBLE */
    public static final SimpleParticleType f_123795_ = reg("bubble", new SimpleParticleType(false));
    /** SPLASH */
    public static final SimpleParticleType f_123769_ = reg("splash", new SimpleParticleType(false));

    private ParticleTypes() {
    }

    private static <T extends ParticleType<?>> T reg(String name, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
