// Stand-in for Minecraft 1.20.1's SoundManager, written for this mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

/** No audio: records each sound as it starts; delayed ones start when their ticks run out. */
public class SoundManager {
    private final List<SoundInstance> started = new ArrayList<>();
    private final List<Delayed> delayed = new ArrayList<>();

    /** play(sound). */
    public void m_120367_(SoundInstance sound) { started.add(sound); }

    /** playDelayed(sound, delayTicks). */
    public void m_120369_(SoundInstance sound, int delayTicks) { delayed.add(new Delayed(sound, delayTicks)); }

    /** Host side, each client tick: counts delays down and starts the sounds that are due. */
    public void tick() {
        delayed.removeIf(entry -> --entry.ticks <= 0 && started.add(entry.sound));
    }

    /** Host side: the event ids of the sounds started since the last call, in order. */
    public List<ResourceLocation> drainPlayed() {
        var out = started.stream().map(SoundInstance::getLocation).toList();
        started.clear();
        return out;
    }

    /** Host side: leaving a world drops the queued sounds. */
    public void stopAll() { delayed.clear(); }

    private static final class Delayed {
        final SoundInstance sound;
        int ticks;

        Delayed(SoundInstance sound, int ticks) {
            this.sound = sound;
            this.ticks = ticks;
        }
    }
}
