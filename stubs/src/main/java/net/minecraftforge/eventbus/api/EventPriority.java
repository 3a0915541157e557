// Stand-in for Forge's EventBus EventPriority, written for this mod's calls.
package net.minecraftforge.eventbus.api;

/** Listeners run from HIGHEST to LOWEST (declaration order). */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
