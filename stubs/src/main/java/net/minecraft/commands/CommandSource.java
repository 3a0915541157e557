// Stand-in for Minecraft 1.20.1's CommandSource, written for this mod's calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command's feedback and errors go (a player's chat, the console). */
public interface CommandSource {
    void sendSystemMessage(Component message);
}
