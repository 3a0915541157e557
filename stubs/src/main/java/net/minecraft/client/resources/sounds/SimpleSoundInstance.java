// Stand-in for Minecraft 1.20.1's SimpleSoundInstance, written for this mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A positional sound at a world position, linear attenuation; random picks among variants. */
public record SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch,
                                  RandomSource random, double x, double y, double z) implements SoundInstance {
    @Override
    public ResourceLocation getLocation() { return event.m_11660_(); }
}
