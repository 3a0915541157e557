// Stand-in for Forge's ServerLifecycleHooks, written for this host (PacketDistributor.DIMENSION needs the server).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The running server, or null when none is running. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host side: the server sets itself when it starts and null when it has stopped. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
