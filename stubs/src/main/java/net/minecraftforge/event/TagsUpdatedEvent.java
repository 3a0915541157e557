// Stand-in for Forge's TagsUpdatedEvent, written for this mod's calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
}
