// Stand-in for Forge's FMLJavaModLoadingContext, written for this mod's calls.
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** One per mod: its own mod bus and the configs it registered while being constructed. */
public class FMLJavaModLoadingContext {
    private final String modId;
    private final IEventBus modBus;
    private final List<ModConfig> configs = new ArrayList<>();

    /**
     * Forge's class also has a static get(), which this stub lacks.
     */
    public FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
        this.modBus = new EventBus(modId);
    }

    public IEventBus getModEventBus() {
        return modBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        if (configs.stream().anyMatch(c -> c.getType() == type)) {
            throw new IllegalStateException("Mod " + modId + " registered a second " + type + " config");
        }
        configs.add(new ModConfig(type, spec, modId));
    }

    /** Host side. */
    public String getModId() {
        return modId;
    }

    /** Host side. */
    public List<ModConfig> getConfigs() {
        return configs;
    }
}
