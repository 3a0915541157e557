// Stand-in for Forge's FMLClientSetupEvent (mod bus), written for this mod's calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
}
