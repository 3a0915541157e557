// Stand-in for Minecraft 1.20.1's SoundManager, written for this mod's calls.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

/** No audio: records each sound as it starts; delayed ones start when their ticks run out. */
public class SoundManager {
    private final List<SoundInstance> started = new ArrayList<>();
    private final List<Delayed> delayed = new ArrayList<>();
    /** Sound events each namespace's sounds.json files define with a sound file present, read on first use. */
    private final Map<String, Set<String>> defined = new HashMap<>();
    private final Set<ResourceLocation> warned = new HashSet<>();

    /** play(sound). */
    public void m_120367_(SoundInstance sound) { start(sound); }

    /** playDelayed(sound, delayTicks). */
    public void m_120369_(SoundInstance sound, int delayTicks) { delayed.add(new Delayed(sound, delayTicks)); }

    /** Host side, each client tick: counts delays down and starts the sounds that are due. */
    public void tick() {
        delayed.removeIf(entry -> --entry.ticks <= 0 && start(entry.sound));
    }

    /**
     * As vanilla: an event no sounds.json defines, or with no sound file, does not play, with one warning per event.
     * The game's own (minecraft) events are defined by its assets, which the stand-in lacks.
     * Always true: the sound is dealt with either way.
     */
    private boolean start(SoundInstance sound) {
        var id = sound.getLocation();
        if (id.m_135827_().equals("minecraft") || defined.computeIfAbsent(id.m_135827_(), this::read).contains(id.m_135815_())) {
            started.add(sound);
        } else if (warned.add(id)) {
            LogUtils.getLogger().warn("Unable to play unknown soundEvent: {}", id);
        }
        return true;
    }

    /** An event whose sound files are all missing warns here, and not again when played. */
    private Set<String> read(String namespace) {
        var events = new HashSet<String>();
        var loader = Thread.currentThread().getContextClassLoader();
        try {
            var files = loader.getResources("assets/" + namespace + "/sounds.json");
            while (files.hasMoreElements()) {
                try (var in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    for (var event : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                        var id = new ResourceLocation(namespace, event.getKey());
                        // Only plain string entries are read; vanilla also takes objects with a
                        // name field, which throw here.
                        for (var name : event.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                            // As the game: sound "ns:path" is the file assets/ns/sounds/path.ogg.
                            var sound = new ResourceLocation(name.getAsString());
                            var file = "assets/" + sound.m_135827_() + "/sounds/" + sound.m_135815_() + ".ogg";
                            if (loader.getResource(file) != null) {
                                events.add(event.getKey());
                            } else if (warned.add(id)) {
                                LogUtils.getLogger().warn("File {} does not exist, cannot add it to event {}", file, id);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable sounds.json fails the play here; vanilla logs a warning for that file
            // and goes on.
            throw new UncheckedIOException(e);
        }
        return events;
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
