// Stand-in for Forge 47's RegisterClientReloadListenersEvent, written for this mod's calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus, once at client start: listeners for the client resource manager. */
public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) { listeners.add(listener); }

    /** Host side: the listeners, in order. */
    public List<PreparableReloadListener> listeners() { return List.copyOf(listeners); }
}
