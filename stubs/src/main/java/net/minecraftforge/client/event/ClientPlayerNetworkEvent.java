// Stand-in for Forge 47's ClientPlayerNetworkEvent, written for this mod's calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Forge bus: the client leaves a world or server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
