// Stand-in for TaCZ's GunAnimationStateContext, written for this mod's mixin target.
package com.tacz.guns.client.animation.statemachine;

import java.util.function.IntPredicate;

import org.spongepowered.asm.mixin.transformer.HeadInjections;

/** Client animation callbacks of a held gun. */
public class GunAnimationStateContext {
    /** Host side: the mixin configs' handlers at the head of popShellFrom, applied as this class loads; true skips the body. */
    public static IntPredicate headHook = HeadInjections.of(GunAnimationStateContext.class, "popShellFrom");
    /** Host side: shells TaCZ itself threw out. */
    public static int ownShells;

    public void popShellFrom(int index) {
        if (headHook.test(index)) {
            return;
        }
        ownShells++;
    }
}
