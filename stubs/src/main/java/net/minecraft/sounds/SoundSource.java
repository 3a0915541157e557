// Stand-in for Minecraft 1.20.1's SoundSource, written for this mod's calls.
package net.minecraft.sounds;

/** Volume categories, in vanilla order. */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
