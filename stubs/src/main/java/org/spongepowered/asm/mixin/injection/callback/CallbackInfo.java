// Stand-in for Mixin's CallbackInfo, written for this mod's calls.
package org.spongepowered.asm.mixin.injection.callback;

/** Handed to an injected handler; once cancelled, the target method returns at once. */
public class CallbackInfo {
    private boolean cancelled;

    /**
     * This never checks cancellable, whereas Mixin's throws when the injection is not cancellable.
     */
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
