// Stand-in for Minecraft 1.20.1's ItemStack, written for this mod's calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.Nullable;

/** A stack of one item with optional NBT. */
public final class ItemStack {
    /** EMPTY: air, no tag */
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR);

    private final Item item;
    @Nullable
    private CompoundTag tag;

    public ItemStack(Item item) {
        this.item = item;
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }

    /** getTag: null when the stack has none */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    @Override
    public String toString() {
        return item + (tag == null ? "" : String.valueOf(tag));
    }
}
