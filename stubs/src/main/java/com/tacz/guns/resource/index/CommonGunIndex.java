// Stand-in for TaCZ's CommonGunIndex, written for this mod's reflective calls.
package com.tacz.guns.resource.index;

/** A gun's common definition; its type is e.g. "rifle", "mg", "rpg". */
public class CommonGunIndex {
    private final String type;

    public CommonGunIndex(String type) { this.type = type; }

    public String getType() { return type; }
}
