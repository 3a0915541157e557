// Stand-in for TaCZ's GunDisplayInstance, written for this mod's reflective calls.
package com.tacz.guns.client.resource;

/** A gun's client display definition. */
public class GunDisplayInstance {
    private final Object shellEjection;

    public GunDisplayInstance(Object shellEjection) { this.shellEjection = shellEjection; }

    /** The shell-ejection settings; null when the gun throws out no shells. */
    public Object getShellEjection() { return shellEjection; }
}
