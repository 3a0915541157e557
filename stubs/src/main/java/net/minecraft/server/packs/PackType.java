// Stand-in for Minecraft 1.20.1's PackType, written for this mod's calls.
package net.minecraft.server.packs;

public enum PackType { CLIENT_RESOURCES, SERVER_DATA }
