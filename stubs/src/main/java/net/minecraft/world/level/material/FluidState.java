// Stand-in for Minecraft 1.20.1's FluidState, written for this mod's calls and the host's water.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid with its amount (8 = source, 0 = none). */
public final class FluidState {
    private final Fluid type;
    private final int amount;

    FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** getType */
    public Fluid m_76152_() {
        return type;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return type == Fluids.EMPTY;
    }

    /** isSource */
    public boolean m_76170_() {
        return !m_76178_() && amount == 8;
    }

    /** is(tag): false for the empty fluid. */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return type.m_205067_(tag);
    }

    /** getOwnHeight: amount / 9, so a source fills 8/9 of its block. */
    public float m_76182_() {
        return m_76178_() ? 0 : amount / 9.0F;
    }

    /** createLegacyBlock: the block state that holds this fluid (air for none). */
    public BlockState m_76188_() {
        // Always the block's default state, whatever the amount. Vanilla sets the block's level
        // from the amount.
        return type.block().m_49966_();
    }

    @Override
    public String toString() {
        return m_76178_() ? "Fluid{empty}" : "Fluid{" + m_76188_().m_60734_() + ", amount=" + amount + "}";
    }
}
