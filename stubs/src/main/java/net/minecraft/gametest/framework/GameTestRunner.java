// Host-side runner standing in for Forge's game test server, written for this mod's tests.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Runs the @GameTest methods of holder classes in a level: each test in its own cleared area the
 * size of its structure template, on a stone floor, one batch after another with the server
 * ticking between. Must be called on the server thread.
 */
public final class GameTestRunner {
    private static final int SPACING = 16;

    private GameTestRunner() {
    }

    private static final class Test {
        final String name;
        final Method method;
        final GameTest spec;
        final String template;
        GameTestHelper helper;
        String failure;
        String lastError;
        boolean done;

        Test(String name, Method method, GameTest spec, String template) {
            this.name = name;
            this.method = method;
            this.spec = spec;
            this.template = template;
        }

        void fail(String message) {
            failure = message;
            done = true;
        }
    }

    /** Prints "name: passed" / "name: failed: message" per test and a summary; returns the failures. */
    public static int run(ServerLevel level, List<Class<?>> holders, Consumer<String> out) {
        Map<String, List<Test>> batches = new LinkedHashMap<>();
        for (Class<?> holder : holders) {
            PrefixGameTestTemplate prefix = holder.getAnnotation(PrefixGameTestTemplate.class);
            GameTestHolder owner = holder.getAnnotation(GameTestHolder.class);
            String className = holder.getSimpleName().toLowerCase(Locale.ROOT);
            Method[] methods = holder.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                GameTest spec = method.getAnnotation(GameTest.class);
                if (spec == null || !Modifier.isStatic(method.getModifiers())
                        || !Arrays.equals(method.getParameterTypes(), new Class<?>[] {GameTestHelper.class})) {
                    continue;
                }
                method.setAccessible(true);
                // Forge names the template in the holder's namespace unless it names its own, and
                // prefixes its path with the class name unless told not to.
                String template = spec.m_177046_();
                int colon = template.indexOf(':');
                String namespace = colon >= 0 ? template.substring(0, colon) : owner == null ? "minecraft" : owner.value();
                template = template.substring(colon + 1);
                if (prefix == null || prefix.value()) {
                    template = className + "." + template;
                }
                template = namespace + ":" + template;
                String name = className + "." + method.getName().toLowerCase(Locale.ROOT);
                batches.computeIfAbsent(spec.m_177043_(), b -> new ArrayList<>())
                        .add(new Test(name, method, spec, template));
            }
        }

        int index = 0;
        int failed = 0;
        int passed = 0;
        for (List<Test> batch : batches.values()) {
            for (Test test : batch) {
                start(test, level, new BlockPos(100 + SPACING * index++, 64, 100));
            }
            for (int ticks = 1; batch.stream().anyMatch(t -> !t.done); ticks++) {
                level.m_7654_().tickServer();
                for (Test test : batch) {
                    check(test, ticks);
                }
            }
            for (Test test : batch) {
                out.accept(test.name + (test.failure == null ? ": passed" : ": failed: " + test.failure));
                if (test.failure == null) {
                    passed++;
                } else {
                    failed++;
                }
            }
            // The next batch starts on a fresh game tick, so per-tick budgets are not shared.
            level.m_7654_().tickServer();
        }
        out.accept(passed + " passed, " + failed + " failed");
        return failed;
    }

    private static void start(Test test, ServerLevel level, BlockPos origin) {
        ResourceLocation id = new ResourceLocation(test.template);
        String file = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        ListTag size;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                test.fail("Missing structure template " + test.template);
                return;
            }
            size = NbtIo.readCompressed(in).m_128437_("size", 3);
        } catch (IOException e) {
            test.fail(e.toString());
            return;
        }
        // Only the template's size is used. The area is cleared, but none of the template's blocks
        // are placed, whereas Minecraft builds the test structure from the template before the
        // test runs.
        prepare(level, origin, size.m_128763_(0), size.m_128763_(1), size.m_128763_(2));
        test.helper = new GameTestHelper(level, origin);
        try {
            test.method.invoke(null, test.helper);
        } catch (InvocationTargetException e) {
            test.fail(message(e.getCause()));
        } catch (IllegalAccessException e) {
            test.fail(e.toString());
        }
        if (test.helper.succeeded) {
            test.done = true;
        }
    }

    private static void check(Test test, int ticks) {
        if (test.done) {
            return;
        }
        Iterator<Runnable> checks = test.helper.pending.iterator();
        while (checks.hasNext()) {
            try {
                checks.next().run();
                checks.remove();
                // The test succeeds only after every pending check has passed, each on a tick of
                // its own. In Minecraft, each succeedWhen runs its own sequence, and the first one
                // to pass succeeds the test.
                if (test.helper.pending.isEmpty()) {
                    test.helper.m_177412_();
                }
            } catch (GameTestAssertException e) {
                test.lastError = e.getMessage();
            } catch (RuntimeException e) {
                test.fail(message(e));
                return;
            }
        }
        if (test.helper.succeeded) {
            test.done = true;
        } else if (ticks >= test.spec.m_177042_()) {
            test.fail("timed out after " + ticks + " ticks"
                    + (test.lastError == null ? "" : ": " + test.lastError));
        }
    }

    private static String message(Throwable e) {
        return e instanceof GameTestAssertException ? e.getMessage() : e.toString();
    }

    /** Loads the area's chunks, clears it to air on a stone floor and removes entities in it. */
    private static void prepare(ServerLevel level, BlockPos origin, int sizeX, int sizeY, int sizeZ) {
        int x0 = origin.m_123341_();
        int y0 = origin.m_123342_();
        int z0 = origin.m_123343_();
        for (int cx = x0 >> 4; cx <= (x0 + sizeX - 1) >> 4; cx++) {
            for (int cz = z0 >> 4; cz <= (z0 + sizeZ - 1) >> 4; cz++) {
                level.loadChunk(cx, cz);
            }
        }
        for (int x = 0; x < sizeX; x++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int y = -1; y < sizeY; y++) {
                    Block block = y < 0 ? Blocks.f_50069_ : Blocks.f_50016_;
                    BlockPos pos = new BlockPos(x0 + x, y0 + y, z0 + z);
                    // Flags 3 as /setblock: neighbours and the mod hear that old blocks are gone.
                    if (!level.m_8055_(pos).m_60713_(block)) {
                        level.m_7731_(pos, block.m_49966_(), 3);
                    }
                }
            }
        }
        for (Entity entity : level.entities()) {
            Vec3 p = entity.m_20182_();
            if (p.f_82479_ >= x0 && p.f_82479_ < x0 + sizeX && p.f_82480_ >= y0 - 1 && p.f_82480_ < y0 + sizeY
                    && p.f_82481_ >= z0 && p.f_82481_ < z0 + sizeZ) {
                entity.m_146870_();
            }
        }
    }
}
