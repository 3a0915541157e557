// Stand-in for DataFixerUpper's K1, written for this mod's calls.
package com.mojang.datafixers.kinds;

/** Marker for a type constructor witness. */
public interface K1 {
}
