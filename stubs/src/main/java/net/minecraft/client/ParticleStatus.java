// Stand-in for Minecraft 1.20.1's ParticleStatus, written for this mod's calls.
package net.minecraft.client;

/** The "Particles" video setting: exactly these three values. */
public enum ParticleStatus { ALL, DECREASED, MINIMAL }
