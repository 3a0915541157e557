package com.almelor.tacticaldustfx.mixin;

import com.almelor.tacticaldustfx.client.ClientFx;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Hooks TaCZ's shell ejection: when ClientFx handles the eject itself,
// the original popShellFrom is cancelled.
// @Pseudo + require=0: if the target class or method is missing, this
// skips instead of crashing the game.
@Pseudo
@Mixin(targets = "com.tacz.guns.client.animation.statemachine.GunAnimationStateContext", remap = false)
public abstract class TaczShellMixin {

    /**
     * Runs at HEAD so cancelling skips the whole original body; the handler's int parameter must
     * match popShellFrom's signature for injection to apply.
     */
    @Inject(method = "popShellFrom", at = @At("HEAD"), cancellable = true, require = 0)
    private void tacticaldustfx$ejectOwnCasing(int index, CallbackInfo ci) {
        // On false, TaCZ's own shell ejection runs unchanged.
        if (ClientFx.onTaczEject()) {
            ci.cancel();
        }
    }
}
