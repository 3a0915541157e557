// Stand-in for Minecraft 1.20.1's SoundEvents, written for this mod's calls and the host's block sounds.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla sound events, registered under their vanilla ids. */
public final class SoundEvents {
    /** BUBBLE_COLUMN_BUBBLE_POP */
    public static final SoundEvent f_11773_ = vanilla("block.bubble_column.bubble_pop");

    private SoundEvents() {
    }

    /** Host side: the registered minecraft:PATH event, registering it on first use (block sound sets share events). */
    public static synchronized SoundEvent vanilla(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        SoundEvent event = ForgeRegistries.SOUND_EVENTS.getValue(id);
        if (event == null) {
            event = SoundEvent.m_262824_(id);
            ForgeRegistries.SOUND_EVENTS.register(id, event);
        }
        return event;
    }
}
