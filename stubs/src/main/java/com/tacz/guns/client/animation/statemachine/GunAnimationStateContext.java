// Stand-in for TaCZ's GunAnimationStateContext, written for this mod's mixin target.
package com.tacz.guns.client.animation.statemachine;

import java.util.function.BooleanSupplier;

/** Client animation callbacks of a held gun. */
public class GunAnimationStateContext {
    /**
     * Host side: no mixin runtime weaves classes here, so the head injection the mixin config
     * asks for is played by hand: this handler runs first, and true (cancel) skips the body.
     */
    public static BooleanSupplier headHook;
    /** Host side: shells TaCZ itself threw out. */
    public static int ownShells;

    public void popShellFrom(int index) {
        if (headHook != null && headHook.getAsBoolean()) {
            return;
        }
        ownShells++;
    }
}
