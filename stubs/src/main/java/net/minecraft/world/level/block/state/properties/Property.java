// Stand-in for Minecraft 1.20.1's Property, written for this mod's calls and the host's block states.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/** A named block-state property with a fixed set of values; compared by identity. */
public abstract class Property<T extends Comparable<T>> {
    /**
     * Vanilla compares properties by name and value type, not by identity.
     */
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    /** getPossibleValues, in order */
    public abstract Collection<T> m_6908_();

    /** getName(value): the value as written in a state string */
    public abstract String m_6940_(T value);

    /** getValue(text): the value a state string names, if valid */
    public abstract Optional<T> m_6215_(String text);

    @Override
    public String toString() {
        return name;
    }
}
