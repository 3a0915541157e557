// Stand-in for Minecraft 1.20.1's MutableComponent, written for this mod's calls.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The text as shown: translations are looked up each time, like vanilla's language reloads. */
    @Override
    public String getString() {
        return key == null ? text : Language.format(key, args);
    }

    @Override
    public String toString() {
        // Vanilla prints the component's structure here, not its text.
        return getString();
    }
}
