// Stand-in for Forge's EventBus Event base class, written for this mod's calls.
package net.minecraftforge.eventbus.api;

/**
 * This stub has no getResult or setResult, unlike Forge's Event.
 */
public class Event {
    private boolean canceled;

    public Event() {
    }

    /** Cancelable events override this to return true (no annotation processing here). */
    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to cancel an uncancelable event: " + getClass().getName());
        }
        canceled = cancel;
    }
}
