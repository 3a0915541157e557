// Stand-in for Forge 47's RegisterColorHandlersEvent, written for this mod's calls.
package net.minecraftforge.client.event;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraftforge.eventbus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {
    /** Mod bus, once at client start: block tint handlers. */
    public static class Block extends RegisterColorHandlersEvent {
        private final BlockColors blockColors;

        public Block(BlockColors blockColors) { this.blockColors = blockColors; }

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) { blockColors.register(color, blocks); }
    }
}
