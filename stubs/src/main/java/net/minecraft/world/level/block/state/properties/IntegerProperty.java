// Stand-in for Minecraft 1.20.1's IntegerProperty, written for this mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

/** An int property with inclusive bounds. */
public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    /**
     * No equals is defined here, so two properties with the same name and range are different
     * keys, unlike vanilla, where they compare equal.
     */
    protected IntegerProperty(String name, int min, int max) {
        super(name);
        if (min < 0 || max <= min) {
            throw new IllegalArgumentException("Bad range " + min + ".." + max + " for property " + name);
        }
        this.values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    /** create(name, min, max) */
    public static IntegerProperty m_61631_(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public Collection<Integer> m_6908_() {
        return values;
    }

    @Override
    public String m_6940_(Integer value) {
        return value.toString();
    }

    @Override
    public Optional<Integer> m_6215_(String text) {
        try {
            Integer value = Integer.valueOf(text);
            return values.contains(value) ? Optional.of(value) : Optional.empty();
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}
