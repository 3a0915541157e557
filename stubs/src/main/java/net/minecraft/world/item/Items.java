// Stand-in for Minecraft 1.20.1's Items, written for the host's item stacks.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Host side: the vanilla items the host needs, registered under their vanilla ids. */
public final class Items {
    /** The item of an empty stack. */
    public static final Item AIR = reg("air", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item reg(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
