// Stand-in for Minecraft 1.20.1's LocalPlayer, written for this mod's calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** The player this client controls; the host keeps it in step with its server twin. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name) { super(level, name); }
}
