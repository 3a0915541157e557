// Stand-in for Brigadier's Message, written for this mod's calls.
package com.mojang.brigadier;

/** Text of an error or feedback; Minecraft's Component is one. */
public interface Message {
    String getString();
}
