// Stand-in for Minecraft 1.20.1's Component, written for this mod's calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** Chat text: plain, or a translation key rendered through the en_us lang files. */
public interface Component extends Message {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
