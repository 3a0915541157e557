// Stand-in for Minecraft 1.20.1's Item, written for this mod's calls.
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

/** An item type; identified by its registry id. */
public class Item {
    public Item(Properties properties) {
    }

    /** Item settings; the host's items use none. */
    public static class Properties {
    }

    @Override
    public String toString() {
        // Full id; vanilla prints only the path.
        return String.valueOf(ForgeRegistries.ITEMS.getKey(this));
    }
}
