/*
 * Turns bullet and projectile block hits from other mods into calls to ImpactHandler.hit, and
 * passes TACZ shots to a caller's handler. register installs a reflective listener per loaded mod
 * and adds its namespace to HANDLED, which makes onProjectileImpact skip that namespace so a hit
 * is not handled twice. Each mod's methods are looked up once by reflection into volatile fields
 * or a per-class cache, and every call goes through call. gunWeapon returns null until register
 * has run tacz, and taczEjectsCasing returns null until onTaczFire has resolved the display
 * methods. Failures inside handlers are logged once per hook through REPORTED.
 */
package com.almelor.tacticaldustfx;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** Integrations with other weapon mods. Every hook reflects against the other mod optionally, so TacticalDustFX runs fine without it. */
@Mod.EventBusSubscriber(modid = TacticalDustFX.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Compat {
    /**
     * These ids are checked against ModList and compared with the namespaces of entity ids;
     * SUPERB_WARFARE is also compared with the namespace of held item ids.
     */
    public static final String TACZ = "tacz";
    public static final String SUPERB_WARFARE = "superbwarfare";

    /**
     * Holds namespaces whose block hits a dedicated hook already handles. A namespace is added
     * only after its event class and getters resolve and its listener is registered.
     */
    private static final Set<String> HANDLED = ConcurrentHashMap.newKeySet();
    /**
     * Holds hook names that have already logged a failure. Set.add returning false is what
     * silences later errors for the same hook.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private Compat() {
    }

    /**
     * Runs each integration only when its mod is loaded, so the reflective lookups are never tried
     * otherwise.
     */
    static void register() {
        if (ModList.get().isLoaded(TACZ)) {
            tacz();
        }
        if (ModList.get().isLoaded(SUPERB_WARFARE)) {
            superbWarfare();
        }
    }

    /** Block hits of projectiles from mods without a dedicated hook. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        HitResult result = event.getRayTraceResult();
        // Entity hits end here, and so does a BlockHitResult whose m_6662_ is not
        // HitResult.Type.BLOCK.
        if (!(result instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        Projectile projectile = event.getProjectile();
        // Work is done only when m_9236_ gives a ServerLevel and the vanillaProjectiles server
        // option is on.
        if (!(projectile.m_9236_() instanceof ServerLevel level) || !Config.server().vanillaProjectiles()) {
            return;
        }
        String id = entityId(projectile);
        // For example, an entity id of tacz:bullet has namespace tacz, so once the TACZ hook is
        // registered its bullets are left to onTaczHit.
        if (HANDLED.contains(namespace(id))) {
            return;
        }
        // The text joins the entity id and the Java class name, as in "minecraft:arrow Arrow",
        // with no known weapon and GENERIC as the fallback. Ignite is always false on this path.
        Weapon weapon = Weapon.classify(id + " " + projectile.getClass().getSimpleName(), null, Weapon.GENERIC);
        ImpactHandler.hit(level, hit, projectile.m_20184_(), weapon, false);
    }

    // ------------------------------------------------------------------ TACZ

    @Nullable private static volatile Method taczGunIndex;
    /**
     * Each reflected method stays null until it is resolved. Readers copy these fields to locals
     * before the null check, so one read is used for both the check and the call.
     */
    @Nullable private static volatile Method taczGunType;
    @Nullable private static volatile Method taczOperator;
    @Nullable private static volatile Method taczAiming;
    @Nullable private static volatile Method taczDisplay;
    @Nullable private static volatile Method taczShellEjection;

    /** Bullet accessors per concrete entity class, resolved once through reflection. */
    private static final ClassValue<Bullet> BULLETS = new ClassValue<>() {
        @Override
        protected Bullet computeValue(Class<?> type) {
            // ClassValue keeps one Bullet per runtime class, so getMethod and the superclass walk
            // in flag run once per bullet class instead of once per hit. Any member that is not
            // found is stored as null.
            return new Bullet(
                    method(type, "getGunId"),
                    method(type, "getAmmoId"),
                    flag(type, "explosion"),
                    flag(type, "igniteBlock"));
        }
    };

    /**
     * Runs two independent stages: the hit listener, which also marks TACZ as handled, and the
     * gun-index and operator lookups. A failure in one stage leaves the other in place.
     */
    private static void tacz() {
        try {
            Class<? extends Event> type = eventClass("com.tacz.guns.api.event.server.AmmoHitBlockEvent");
            // The getters are resolved once here and captured by the lambda, so each hit only
            // invokes them.
            Method level = type.getMethod("getLevel");
            Method hitResult = type.getMethod("getHitResult");
            Method ammo = type.getMethod("getAmmo");
            listen(type, event -> onTaczHit(event, level, hitResult, ammo));
            // The namespace is added only after listen succeeds. If any lookup above throws, TACZ
            // bullets keep going through onProjectileImpact.
            HANDLED.add(TACZ);
            TacticalDustFX.LOGGER.info("TACZ integration enabled");
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            TacticalDustFX.LOGGER.error("TACZ is installed but its AmmoHitBlockEvent API is not recognised; TACZ bullets fall back to vanilla projectile handling", e);
        }

        try {
            // If a later lookup in this block throws, the fields set before it stay set. gunWeapon
            // and taczAiming each return their default unless both of their fields are non-null.
            taczGunIndex = Class.forName("com.tacz.guns.api.TimelessAPI")
                    .getMethod("getCommonGunIndex", ResourceLocation.class);
            taczGunType = Class.forName("com.tacz.guns.resource.index.CommonGunIndex").getMethod("getType");
            Class<?> operator = Class.forName("com.tacz.guns.api.entity.IGunOperator");
            taczOperator = operator.getMethod("fromLivingEntity", LivingEntity.class);
            taczAiming = operator.getMethod("getSynAimingProgress");
        } catch (ReflectiveOperationException | LinkageError e) {
            TacticalDustFX.LOGGER.warn("TACZ gun index API not recognised; gun classes fall back to id keywords", e);
        }
    }

    private static void onTaczHit(Event event, Method levelGetter, Method hitGetter, Method ammoGetter) {
        // The config is read on every event, so toggling the tacz option takes effect without
        // registering again.
        if (!Config.server().tacz()) {
            return;
        }
        try {
            if (!(call(levelGetter, event) instanceof ServerLevel level)) {
                return;
            }
            if (!(call(hitGetter, event) instanceof BlockHitResult hit)
                    || !(call(ammoGetter, event) instanceof Entity bullet)) {
                return;
            }
            // A bullet class that lacks an accessor yields a null id, which appears as the text
            // "null" in the classification string.
            Bullet access = BULLETS.get(bullet.getClass());
            Object gunId = access.gunId() == null ? null : call(access.gunId(), bullet);
            Object ammoId = access.ammoId() == null ? null : call(access.ammoId(), bullet);

            // A set explosion flag overrides the gun index. Otherwise gunWeapon may still return
            // null, and classify then decides from the keywords with RIFLE as the fallback.
            Weapon known = isSet(access.explosion(), bullet) ? Weapon.EXPLOSIVE : gunWeapon(gunId);
            Weapon weapon = Weapon.classify(gunId + " " + ammoId + " " + entityId(bullet), known, Weapon.RIFLE);
            boolean ignite = isSet(access.ignite(), bullet);
            ImpactHandler.hit(level, hit, bullet.m_20184_(), weapon, ignite);
        } catch (ReflectiveOperationException | RuntimeException e) {
            reportOnce("TACZ", e);
        }
    }

    /** Passes client-side TACZ shots, with shooter and gun, to the handler. */
    public static void onTaczFire(BiConsumer<LivingEntity, ItemStack> handler) {
        // Checks the mod itself, so it does not depend on register having run.
        if (!ModList.get().isLoaded(TACZ)) {
            return;
        }
        try {
            Class<? extends Event> type = eventClass("com.tacz.guns.api.event.common.GunFireEvent");
            Method shooter = type.getMethod("getShooter");
            Method gun = type.getMethod("getGunItemStack");
            Method side = type.getMethod("getLogicalSide");
            listen(type, event -> {
                try {
                    // Shots from the server side are ignored.
                    if (call(side, event) != LogicalSide.CLIENT) {
                        return;
                    }
                    if (call(shooter, event) instanceof LivingEntity living
                            && call(gun, event) instanceof ItemStack stack) {
                        handler.accept(living, stack);
                    }
                } catch (ReflectiveOperationException | RuntimeException failure) {
                    reportOnce("TACZ shots", failure);
                }
            });
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            TacticalDustFX.LOGGER.error("TACZ GunFireEvent API not recognised; no muzzle smoke or casings for TACZ guns", e);
        }

        try {
            // These two fields feed taczEjectsCasing, which returns null until both are set.
            taczDisplay = Class.forName("com.tacz.guns.api.TimelessAPI").getMethod("getGunDisplay", ItemStack.class);
            taczShellEjection = Class.forName("com.tacz.guns.client.resource.GunDisplayInstance")
                    .getMethod("getShellEjection");
        } catch (ReflectiveOperationException | LinkageError e) {
            TacticalDustFX.LOGGER.warn("TACZ gun display API not recognised; every TACZ gun throws out casings", e);
        }
    }

    /** Null when the gun display is unknown. */
    @Nullable
    public static Boolean taczEjectsCasing(ItemStack gun) {
        Method display = taczDisplay;
        Method shell = taczShellEjection;
        if (display == null || shell == null) {
            return null;
        }
        try {
            // getGunDisplay is invoked with no target and the stack as its argument. Anything but
            // a present Optional means the display is unknown.
            if (!(call(display, null, gun) instanceof Optional<?> found) || found.isEmpty()) {
                return null;
            }
            // The gun counts as ejecting casings when its display instance returns any non-null
            // shell ejection.
            return call(shell, found.get()) != null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            reportOnce("TACZ gun display", e);
            return null;
        }
    }

    /** The GunId is stored in the gun itself; the gun type from the gun index is the authority on class. */
    public static Weapon taczWeapon(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        // A stack with no tag gives an empty id.
        String gunId = tag == null ? "" : tag.m_128461_("GunId");
        // The same id is both the keyword text for classify and the key for the gun-index lookup.
        return Weapon.classify(gunId, gunWeapon(gunId), Weapon.RIFLE);
    }

    /** The shooter's aiming progress, 0 when it cannot be read. */
    public static float taczAiming(LivingEntity shooter) {
        Method operator = taczOperator;
        Method aiming = taczAiming;
        if (operator == null || aiming == null) {
            return 0.0F;
        }
        try {
            // fromLivingEntity is invoked with no target. A null holder or a progress value that
            // is not a Float both read as 0.
            Object holder = call(operator, null, shooter);
            return holder != null && call(aiming, holder) instanceof Float progress ? progress : 0.0F;
        } catch (ReflectiveOperationException | RuntimeException e) {
            reportOnce("TACZ aiming", e);
            return 0.0F;
        }
    }

    @Nullable
    private static Weapon gunWeapon(@Nullable Object gunId) {
        Method index = taczGunIndex;
        Method type = taczGunType;
        // A ResourceLocation is used as it is, and any other object goes through m_135820_ on its
        // string form. A null gunId skips the lookup.
        ResourceLocation id = gunId instanceof ResourceLocation location ? location
                : gunId == null ? null : ResourceLocation.m_135820_(gunId.toString());
        if (index == null || type == null || id == null) {
            return null;
        }
        try {
            if (!(call(index, null, id) instanceof Optional<?> found) || found.isEmpty()) {
                return null;
            }
            // The gun type's string form is mapped through Weapon.ofGunType. For example, "smg"
            // leads classify to PISTOL even for an ak47 id, as classifiesWeapons checks.
            return Weapon.ofGunType(String.valueOf(call(type, found.get())));
        } catch (ReflectiveOperationException | RuntimeException e) {
            reportOnce("TACZ gun index", e);
            return null;
        }
    }

    // ------------------------------------------------------- SuperbWarfare

    /** Game time of each shooter's last reported shot, so projectiles spawned in the same tick send one shot. */
    private static final Map<Entity, Long> LAST_SHOT = new WeakHashMap<>();

    /**
     * The shot listener is registered even when the hit event class cannot be resolved.
     */
    private static void superbWarfare() {
        try {
            Class<? extends Event> type = eventClass("com.atsuishio.superbwarfare.api.event.ProjectileHitEvent$HitBlock");
            Method projectile = type.getMethod("getProjectile");
            Method pos = type.getMethod("getPos");
            Method face = type.getMethod("getFace");
            Method hitVec = type.getMethod("getHitVec");
            listen(type, event -> onSuperbWarfareHit(event, projectile, pos, face, hitVec));
            HANDLED.add(SUPERB_WARFARE);
            TacticalDustFX.LOGGER.info("SuperbWarfare integration enabled");
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            TacticalDustFX.LOGGER.error("SuperbWarfare is installed but its ProjectileHitEvent API is not recognised; its projectiles fall back to vanilla projectile handling", e);
        }
        // Registered unconditionally, because onSuperbWarfareShot filters by namespace itself.
        listen(EntityJoinLevelEvent.class, Compat::onSuperbWarfareShot);
    }

    /**
     * The event gives position, face and hit vector separately, so a BlockHitResult is rebuilt
     * from them with the inside flag false.
     */
    private static void onSuperbWarfareHit(Event event, Method projectileGetter, Method posGetter, Method faceGetter, Method hitGetter) {
        if (!Config.server().superbWarfare()) {
            return;
        }
        try {
            if (!(call(projectileGetter, event) instanceof Entity projectile)
                    || !(projectile.m_9236_() instanceof ServerLevel level)) {
                return;
            }
            if (!(call(posGetter, event) instanceof BlockPos pos)
                    || !(call(faceGetter, event) instanceof Direction face)
                    || !(call(hitGetter, event) instanceof Vec3 hitVec)) {
                return;
            }
            // Only the entity id feeds classification here, with RIFLE as the fallback.
            Weapon weapon = Weapon.classify(entityId(projectile), null, Weapon.RIFLE);
            ImpactHandler.hit(level, new BlockHitResult(hitVec, face, pos, false), projectile.m_20184_(), weapon, false);
        } catch (ReflectiveOperationException | RuntimeException e) {
            reportOnce("SuperbWarfare", e);
        }
    }

    /** Reports a shot when a SuperbWarfare projectile fired from a SuperbWarfare item held by an unmounted shooter enters the world. */
    private static void onSuperbWarfareShot(EntityJoinLevelEvent event) {
        // Entities loaded from disk are skipped, so reloading chunks does not send shots again.
        if (event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Projectile projectile) || !Config.server().superbWarfare()) {
            return;
        }
        String id = entityId(projectile);
        if (!SUPERB_WARFARE.equals(namespace(id)) || !(projectile.m_19749_() instanceof LivingEntity shooter)
                || shooter.m_20159_()) {
            return;
        }
        ResourceLocation item = ForgeRegistries.ITEMS.getKey(shooter.m_21205_().m_41720_());
        // Besides the projectile's own namespace, the held item must be registered under the
        // superbwarfare namespace.
        if (item == null || !SUPERB_WARFARE.equals(item.m_135827_())) {
            return;
        }
        // put returns this shooter's previous time. For example, eight pellets that spawn at time
        // 1200 send one shot, because pellets two to eight find 1200 already stored. The weak keys
        // let shooters that are no longer referenced drop out.
        Long previous = LAST_SHOT.put(shooter, level.m_46467_());
        if (previous != null && previous == level.m_46467_()) {
            return;
        }
        // The classify text joins the item id and the entity id.
        Network.sendShot(shooter, Weapon.classify(item + " " + id, null, Weapon.RIFLE));
    }

    // --------------------------------------------------------------- helpers

    private static Class<? extends Event> eventClass(String name) throws ClassNotFoundException {
        // asSubclass throws ClassCastException for a class that is not an Event, and the callers
        // catch that along with reflective errors.
        return Class.forName(name).asSubclass(Event.class);
    }

    /** Lowest priority, skipping events that were cancelled. */
    private static <T extends Event> void listen(Class<T> type, Consumer<T> handler) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, type, handler);
    }

    @Nullable
    private static Object call(Method method, @Nullable Object target, Object... args) throws ReflectiveOperationException {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // An unchecked exception from the invoked method is rethrown as itself, while a
            // checked cause stays wrapped. Callers catch both kinds.
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw e;
        }
    }

    @Nullable
    private static Method method(Class<?> owner, String name) {
        try {
            // Only public methods, inherited ones included, are found. A missing method gives null
            // instead of an error.
            return owner.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Nullable
    private static Field flag(Class<?> owner, String name) {
        // Walks from the class up to but not including Object and returns the first field of that
        // name declared as a primitive boolean. A same-named field of another type is skipped, and
        // the search goes on upward.
        for (Class<?> type = owner; type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                if (field.getType() != boolean.class) {
                    continue;
                }
                // Lets private fields be read. If this throws a RuntimeException, the search moves
                // on to the superclass.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException | RuntimeException ignored) {
                // Missing or inaccessible in this class; go on with the superclass.
            }
        }
        return null;
    }

    private static boolean isSet(@Nullable Field field, Object target) throws IllegalAccessException {
        // A missing field reads as false.
        return field != null && field.getBoolean(target);
    }

    private static String entityId(Entity entity) {
        // String.valueOf turns a missing registry key into the text "null".
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    private static String namespace(String id) {
        int colon = id.indexOf(':');
        // For example, "tacz:bullet" gives "tacz", and an id with no colon is returned whole.
        return colon < 0 ? id : id.substring(0, colon);
    }

    private static void reportOnce(String hook, Exception error) {
        // Only the first failure for each hook name is logged, with the exception passed last so
        // its stack trace is printed.
        if (REPORTED.add(hook)) {
            TacticalDustFX.LOGGER.error("{} hook failed; further errors are suppressed", hook, error);
        }
    }

    /**
     * Any component is null when the bullet class lacks that member.
     */
    private record Bullet(@Nullable Method gunId, @Nullable Method ammoId,
                          @Nullable Field explosion, @Nullable Field ignite) {
    }
}
