// Stand-in for Minecraft 1.20.1's HumanoidArm, written for this mod's calls.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
