// Stand-in for DataFixerUpper's Applicative, written for this mod's calls.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu extends K1 {
    }

    /** Combines independent values of F; the function gets their contents in order. */
    <R> App<F, R> combine(List<? extends App<F, ?>> values, Function<Object[], R> function);
}
