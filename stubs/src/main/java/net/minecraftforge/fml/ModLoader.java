// Host-side stand-in for FML's mod loading (finding, constructing and setting up mods, config files).
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraft.server.Bootstrap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final String HOLDER_DESC = "Lnet/minecraftforge/gametest/GameTestHolder;";

    private record ModInfo(String id, String version, Path root) {
    }

    private static boolean loaded;
    /** Mod contexts in load order. */
    private static final Map<String, FMLJavaModLoadingContext> MODS = new LinkedHashMap<>();
    /** Configs currently loaded, with their files. */
    private static final Map<ModConfig, Path> LOADED_CONFIGS = new LinkedHashMap<>();
    /** The mods' @GameTestHolder classes, which Forge hands to the game test server. */
    private static final List<Class<?>> GAME_TESTS = new ArrayList<>();

    private ModLoader() {
    }

    /** Finds, constructs and sets up every mod on the class path. A second call does nothing. */
    public static synchronized void load(Path runDir, Dist dist, Collection<String> extraLoadedModIds) {
        if (loaded) {
            return;
        }
        loaded = true;
        FMLEnvironment.dist = dist;
        ClassLoader loader = classLoader();

        List<ModInfo> mods = readModsTomls(loader);
        mods.forEach(mod -> ModList.get().add(mod.id, mod.root));
        for (String id : extraLoadedModIds) {
            if (!ModList.get().isLoaded(id)) {
                // A mod reported as loaded without a mods.toml: its file is the entry holding its assets.
                ModList.get().add(id, entryHolding(loader, "assets/" + id));
            }
        }

        Map<Path, List<Class<?>>> scanned = new LinkedHashMap<>();
        // Mods are constructed in the order their mods.toml files appear on the class path,
        // whereas FML sorts mods by their declared dependencies before constructing them.
        for (ModInfo mod : mods) {
            construct(mod, scanned.computeIfAbsent(mod.root, root -> scan(root, loader)), dist);
        }

        Bootstrap.bootStrap();
        // Blocks first, then the rest, each registry's event reaching every mod before the next.
        List<IForgeRegistry<?>> registries = List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS,
                ForgeRegistries.ENTITY_TYPES, ForgeRegistries.PARTICLE_TYPES, ForgeRegistries.SOUND_EVENTS);
        // Only these five registries get a RegisterEvent from this loader, whereas Forge posts one
        // for every registry.
        for (IForgeRegistry<?> registry : registries) {
            MODS.values().forEach(ctx -> ctx.getModEventBus().post(new RegisterEvent(registry)));
        }

        for (FMLJavaModLoadingContext ctx : MODS.values()) {
            for (ModConfig config : ctx.getConfigs()) {
                boolean wanted = config.getType() == ModConfig.Type.COMMON
                        || config.getType() == ModConfig.Type.CLIENT && dist.isClient();
                if (wanted) {
                    loadConfig(config, runDir.resolve("config").resolve(config.getFileName()));
                }
            }
        }

        // FML dispatches the setup events to mods in parallel; here each mod's bus receives its
        // event in turn on the calling thread, and the enqueued work of all mods then runs in load
        // order.
        List<FMLCommonSetupEvent> setups = new ArrayList<>();
        for (FMLJavaModLoadingContext ctx : MODS.values()) {
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            ctx.getModEventBus().post(setup);
            setups.add(setup);
        }
        setups.forEach(FMLCommonSetupEvent::runEnqueuedWork);

        if (dist.isClient()) {
            MODS.values().forEach(ctx -> ctx.getModEventBus().post(new FMLClientSetupEvent()));
        }
        // No inter-mod or load-complete events are posted here, unlike FML, which follows the
        // setup events with InterModEnqueueEvent, InterModProcessEvent and FMLLoadCompleteEvent.
        LOGGER.info("Loaded {} mod(s): {}", MODS.size(), String.join(", ", MODS.keySet()));
    }

    public static List<Class<?>> gameTestHolders() {
        return GAME_TESTS;
    }

    /** Posts an event to every mod's bus, in load order. */
    public static void postModBus(Event event) {
        MODS.values().forEach(ctx -> ctx.getModEventBus().post(event));
    }

    /** Loads the SERVER configs from worldDir/serverconfig. */
    public static synchronized void loadServerConfigs(Path worldDir) {
        for (FMLJavaModLoadingContext ctx : MODS.values()) {
            for (ModConfig config : ctx.getConfigs()) {
                if (config.getType() == ModConfig.Type.SERVER) {
                    loadConfig(config, worldDir.resolve("serverconfig").resolve(config.getFileName()));
                }
            }
        }
    }

    /** Reads every loaded config file again. */
    public static synchronized void reloadConfigs() {
        // Every loaded config is re-read and gets a Reloading event each time this is called,
        // whereas FML reloads a single config when its file watcher sees that file change.
        LOADED_CONFIGS.forEach((config, file) -> {
            config.getSpec().load(file);
            MODS.get(config.getModId()).getModEventBus().post(new ModConfigEvent.Reloading(config));
        });
    }

    public static synchronized void unloadServerConfigs() {
        LOADED_CONFIGS.keySet().removeIf(config -> {
            if (config.getType() != ModConfig.Type.SERVER) {
                return false;
            }
            MODS.get(config.getModId()).getModEventBus().post(new ModConfigEvent.Unloading(config));
            config.getSpec().unload();
            return true;
        });
    }

    private static void loadConfig(ModConfig config, Path file) {
        config.getSpec().load(file);
        LOADED_CONFIGS.put(config, file);
        MODS.get(config.getModId()).getModEventBus().post(new ModConfigEvent.Loading(config));
    }

    private static void construct(ModInfo mod, List<Class<?>> classes, Dist dist) {
        LOGGER.info("Loading mod {} {}", mod.id, mod.version);
        Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(mod.id))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + mod.id + "\") class in " + mod.root));
        FMLJavaModLoadingContext ctx = new FMLJavaModLoadingContext(mod.id);
        MODS.put(mod.id, ctx);
        try {
            Constructor<?> constructor;
            Object[] args;
            try {
                constructor = modClass.getDeclaredConstructor(FMLJavaModLoadingContext.class);
                args = new Object[] { ctx };
            } catch (NoSuchMethodException e) {
                constructor = modClass.getDeclaredConstructor();
                args = new Object[0];
            }
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + mod.id, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + mod.id, e);
        }

        // Subscribers are attached after construction, on the bus and dists their annotation names.
        for (Class<?> type : classes) {
            GameTestHolder holder = type.getAnnotation(GameTestHolder.class);
            if (holder != null && holder.value().equals(mod.id)) {
                GAME_TESTS.add(type);
            }
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(dist)
                    || !(sub.modid().equals(mod.id) || sub.modid().isEmpty())) {
                continue;
            }
            LOGGER.debug("Registering {} on the {} bus of {}", type.getName(), sub.bus(), mod.id);
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? ctx.getModEventBus() : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    private static List<ModInfo> readModsTomls(ClassLoader loader) {
        List<ModInfo> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                Path root = rootOf(url, "META-INF/mods.toml");
                CommentedConfig toml;
                try (Reader reader = Files.newBufferedReader(root.resolve("META-INF/mods.toml"))) {
                    toml = TomlFormat.instance().createParser().parse(reader);
                }
                List<Config> entries = toml.getOrElse("mods", List.of());
                for (Config entry : entries) {
                    String id = entry.get("modId");
                    // The version is taken as written, whereas FML replaces a ${file.jarVersion}
                    // placeholder with the jar's version.
                    String version = entry.getOrElse("version", "1");
                    mods.add(new ModInfo(id, version, root));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read META-INF/mods.toml", e);
        }
        return mods;
    }

    /** The class-path entry holding a resource: a directory, or the root of the jar's file system. */
    private static Path rootOf(URL url, String resource) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) {
                String text = url.toString();
                URI jar = URI.create(text.substring(0, text.indexOf("!/")));
                try {
                    return FileSystems.getFileSystem(jar).getPath("/");
                } catch (FileSystemNotFoundException e) {
                    return FileSystems.newFileSystem(jar, Map.of()).getPath("/");
                }
            }
            Path path = Path.of(url.toURI());
            // Climb one level per segment of the resource name (META-INF/mods.toml: two).
            for (int i = resource.split("/").length; i > 0; i--) {
                path = path.getParent();
            }
            return path;
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static Path entryHolding(ClassLoader loader, String resource) {
        URL url = loader.getResource(resource);
        try {
            return url == null ? null : rootOf(url, resource);
        } catch (IOException e) {
            LOGGER.warn("Cannot open the class-path entry of {}", resource, e);
            return null;
        }
    }

    /** Classes of a class-path entry that carry @Mod, @Mod.EventBusSubscriber or @GameTestHolder (loaded, not initialised). */
    private static List<Class<?>> scan(Path root, ClassLoader loader) {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                // Only classes naming the annotations are loaded, so client-only classes stay untouched.
                if (!bytes.contains(MOD_DESC) && !bytes.contains(SUBSCRIBER_DESC) && !bytes.contains(HOLDER_DESC)) {
                    continue;
                }
                String rel = root.relativize(file).toString();
                String name = rel.substring(0, rel.length() - ".class".length())
                        .replace(file.getFileSystem().getSeparator(), ".");
                try {
                    // FML reads these annotations from class bytes without loading the class; here
                    // each matching class is loaded, though not initialised, and one that fails to
                    // load is logged and skipped.
                    found.add(Class.forName(name, false, loader));
                } catch (ClassNotFoundException | LinkageError e) {
                    LOGGER.warn("Cannot load {} while scanning {}", name, root, e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan " + root, e);
        }
        return found;
    }

    private static ClassLoader classLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ModLoader.class.getClassLoader();
    }
}
