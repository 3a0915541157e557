// Stand-in for Minecraft 1.20.1's ResourceManager, written for this mod's calls.
package net.minecraft.server.packs.resources;

/** The loaded resources handed to reload listeners. */
public interface ResourceManager {
}
