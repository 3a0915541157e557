/*
 * Declares the mod's registries and wires them into the mod event bus when the loader constructs
 * this class. Static fields queue a block, nine particle types and eleven sounds on three deferred
 * registers. The constructor attaches those registers to the bus, adds the common-setup listener,
 * registers the server and client configs, and starts client effects only on a client
 * distribution. Common setup later registers networking and then integrations.
 */
package com.almelor.tacticaldustfx;

import com.almelor.tacticaldustfx.client.ClientFx;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Mod entry point: registers the dust-layer block, particle types and sounds,
 * then registers the network and cross-mod integrations during common setup.
 */
@Mod(TacticalDustFX.MOD_ID)
public final class TacticalDustFX {
    /**
     * Namespace for every registry entry and for each resource location built by id.
     */
    public static final String MOD_ID = "tacticaldustfx";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The three deferred registers are declared above every RegistryObject and sound() call
     * because static fields initialise in source order. A register used before its field is set
     * would still be null.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    private static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(
            ForgeRegistries.PARTICLE_TYPES, MOD_ID);
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS,
            MOD_ID);

    /** Dust layer block (see {@link DustLayerBlock}). */
    public static final RegistryObject<DustLayerBlock> DUST_LAYER = BLOCKS.register("dust_layer", DustLayerBlock::new);

    /** Tinted particle types; each spawn carries a {@link TintedParticleOptions} colour payload. */
    public static final RegistryObject<ParticleType<TintedParticleOptions>> DUST =
            PARTICLES.register("dust", TintedParticleOptions::createType);
    public static final RegistryObject<ParticleType<TintedParticleOptions>> HAZE =
            PARTICLES.register("haze", TintedParticleOptions::createType);
    public static final RegistryObject<ParticleType<TintedParticleOptions>> SMOKE =
            PARTICLES.register("smoke", TintedParticleOptions::createType);
    public static final RegistryObject<ParticleType<TintedParticleOptions>> DROPLET =
            PARTICLES.register("droplet", TintedParticleOptions::createType);
    public static final RegistryObject<ParticleType<TintedParticleOptions>> CASING =
            PARTICLES.register("casing", TintedParticleOptions::createType);
    public static final RegistryObject<ParticleType<TintedParticleOptions>> SHELL =
            PARTICLES.register("shell", TintedParticleOptions::createType);
    /** Debris particle; reuses the vanilla {@code BlockParticleOption} codec. */
    public static final RegistryObject<ParticleType<BlockParticleOption>> DEBRIS =
            PARTICLES.register("debris", TacticalDustFX::blockParticleType);
    /**
     * Spark and ember carry no payload, so they use plain SimpleParticleType instances instead of
     * a custom options class.
     */
    public static final RegistryObject<SimpleParticleType> SPARK =
            PARTICLES.register("spark", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> EMBER =
            PARTICLES.register("ember", () -> new SimpleParticleType(false));

    /**
     * Each sound uses one path for both its registry name and its event location, for example
     * impact.stone registers tacticaldustfx:impact.stone.
     */
    public static final RegistryObject<SoundEvent> RICOCHET_SOUND = sound("impact.ricochet");
    public static final RegistryObject<SoundEvent> HIT_STONE_SOUND = sound("impact.stone");
    public static final RegistryObject<SoundEvent> HIT_WOOD_SOUND = sound("impact.wood");
    public static final RegistryObject<SoundEvent> HIT_METAL_SOUND = sound("impact.metal");
    public static final RegistryObject<SoundEvent> HIT_GLASS_SOUND = sound("impact.glass");
    public static final RegistryObject<SoundEvent> HIT_GROUND_SOUND = sound("impact.ground");
    public static final RegistryObject<SoundEvent> HIT_SAND_SOUND = sound("impact.sand");
    public static final RegistryObject<SoundEvent> HIT_WATER_SOUND = sound("impact.water");
    /** Casing landing sounds: default, soft surface, and water. */
    public static final RegistryObject<SoundEvent> CASING_SOUND = sound("casing");
    public static final RegistryObject<SoundEvent> CASING_SOFT_SOUND = sound("casing.soft");
    public static final RegistryObject<SoundEvent> CASING_WATER_SOUND = sound("casing.water");

    public TacticalDustFX(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        // Attaching the registers to the mod bus is what makes the queued entries register, so
        // this must happen during construction, before the registry events fire.
        BLOCKS.register(modBus);
        PARTICLES.register(modBus);
        SOUNDS.register(modBus);

        modBus.addListener(TacticalDustFX::onCommonSetup);

        context.registerConfig(ModConfig.Type.SERVER, Config.SERVER_SPEC);
        context.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);

        // The client initialiser is reached only on a client distribution, so a dedicated server
        // never runs the client effects setup.
        if (FMLEnvironment.dist.isClient()) {
            ClientFx.init(modBus);
        }
    }

    /**
     * Builds a location in this mod's namespace, for example id("dust") gives tacticaldustfx:dust.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // Work passed to enqueueWork runs on the main thread after the parallel setup phase.
        // Network registration runs first, then integrations.
        event.enqueueWork(() -> {
            Network.register();
            Compat.register();
        });
    }

    private static RegistryObject<SoundEvent> sound(String name) {
        // The supplier delays creating the event until the sound registry fires, and it uses name
        // as both the entry path and the event location.
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(id(name)));
    }

    private static ParticleType<BlockParticleOption> blockParticleType() {
        // The anonymous subclass pairs the deserializer f_123624_ with a codec that m_123634_
        // builds from this instance, which ties the codec to the debris type. A new codec is built
        // on each call to m_7652_.
        return new ParticleType<>(false, BlockParticleOption.f_123624_) {
            @Override
            @SuppressWarnings("deprecation")
            public Codec<BlockParticleOption> m_7652_() {
                return BlockParticleOption.m_123634_(this);
            }
        };
    }
}
