// Host-side stand-in for Mixin's part in loading: applies the HEAD injections the mods' mixin configs name.
package org.spongepowered.asm.mixin.transformer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.function.IntPredicate;
import java.util.jar.Manifest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Nothing is woven here: a target's stand-in asks, as it loads, for the handlers at the HEAD of a method taking an int. */
public final class HeadInjections {
    private HeadInjections() {
    }

    /**
     * Configs: those jar manifests name under MixinConfigs (as Forge reads them) and the property
     * mixin.config (a dev run's --mixin.config). The hook runs the handlers until one cancels (true).
     */
    public static IntPredicate of(Class<?> target, String method) {
        IntPredicate hook = index -> false;
        var loader = target.getClassLoader();
        try {
            var names = new StringBuilder(System.getProperty("mixin.config", ""));
            for (URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
                try (var in = url.openStream()) {
                    names.append(',').append(Objects.toString(new Manifest(in).getMainAttributes().getValue("MixinConfigs"), ""));
                }
            }
            for (String name : names.toString().split(",")) {
                var in = name.isBlank() ? null : loader.getResourceAsStream(name.trim());
                var json = in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
                for (String list : new String[]{"mixins", FMLEnvironment.dist.isClient() ? "client" : "server"}) {
                    for (var mixin : json.has(list) ? json.getAsJsonArray(list) : new JsonArray()) {
                        var type = Class.forName(json.get("package").getAsString() + "." + mixin.getAsString(), false, loader);
                        // Only names in targets match, so a mixin naming its target in value is
                        // not applied, unlike Mixin.
                        if (Arrays.asList(type.getAnnotation(Mixin.class).targets()).contains(target.getName())) {
                            hook = inject(type, method, hook);
                        }
                    }
                }
            }
        } catch (Exception | LinkageError e) {
            // As with required: false (this mod's config), a mixin that cannot apply is skipped.
            LoggerFactory.getLogger("mixin").warn("Mixins for {} not applied", target.getName(), e);
        }
        return hook;
    }

    private static IntPredicate inject(Class<?> mixin, String method, IntPredicate hook) throws Exception {
        var self = applied(mixin);
        for (Method handler : mixin.getDeclaredMethods()) {
            var inject = handler.getAnnotation(Inject.class);
            // Only HEAD is honoured, and only the first At, while priority, require and
            // cancellable are ignored, unlike Mixin.
            if (inject == null || !Arrays.asList(inject.method()).contains(method) || !inject.at()[0].value().equals("HEAD")) {
                continue;
            }
            handler.setAccessible(true);
            hook = hook.or(index -> {
                var ci = new CallbackInfo();
                try {
                    handler.invoke(self, index, ci);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return ci.isCancelled();
            });
            LoggerFactory.getLogger("mixin").info("Applied {} to {}", mixin.getSimpleName(), method);
        }
        return hook;
    }

    /** Mixin merges a handler into its target; here it runs on a Name$Applied extends Name (public constructor calling super()). */
    private static Object applied(Class<?> mixin) throws Exception {
        var name = mixin.getName().replace('.', '/');
        var bytes = new ByteArrayOutputStream();
        var out = new DataOutputStream(bytes);
        out.writeInt(0xCAFEBABE);
        out.writeInt(52); // Java 8 class file: no stack map frames needed
        out.writeShort(10);
        for (String utf : new String[]{name + "$Applied", name, "<init>", "()V", "Code"}) { // #1..#5
            out.writeByte(1);
            out.writeUTF(utf);
        }
        out.write(new byte[]{7, 0, 1, 7, 0, 2, 12, 0, 3, 0, 4, 10, 0, 7, 0, 8, // #6 this, #7 super, #8 <init>()V, #9 super.<init>
            0, 0x31, 0, 6, 0, 7, 0, 0, 0, 0, 0, 1, // public final; no interfaces, no fields, one method
            0, 1, 0, 3, 0, 4, 0, 1, 0, 5, 0, 0, 0, 17, 0, 1, 0, 1, 0, 0, 0, 5,
            0x2a, (byte) 0xb7, 0, 9, (byte) 0xb1, 0, 0, 0, 0, 0, 0}); // aload_0, invokespecial #9, return
        return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(bytes.toByteArray())
                .getConstructor().newInstance();
    }
}
