// Stand-in for DataFixerUpper's App, written for this mod's calls.
package com.mojang.datafixers.kinds;

/** A value of the type constructor F applied to A (F is a witness such as RecordCodecBuilder.Mu). */
public interface App<F extends K1, A> {
}
