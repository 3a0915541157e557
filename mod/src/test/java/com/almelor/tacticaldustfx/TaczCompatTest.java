/*
 * Boots a client Host with tacz and snassets loaded and fires TACZ stub bullets to check what the
 * mod makes of them: wall holes through ImpactHandler, the block left at front, and the particle,
 * shake and sound counts read from Host. A fresh Host is booted before each test and closed after
 * it. Both gun mods' entity types are registered once for the class, so the last test can fire a
 * SuperbWarfare projectile and see only a plain hit.
 */
package com.almelor.tacticaldustfx;

import static com.almelor.tacticaldustfx.Host.particles;
import static com.almelor.tacticaldustfx.Host.shake;
import static com.almelor.tacticaldustfx.Host.sounds;
import static com.almelor.tacticaldustfx.ServerJobsTest.WALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.entity.EntityKineticBullet;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client with TACZ and the SnAssets packs loaded (not SuperbWarfare): jobs 13, 18 and 23. */
class TaczCompatTest {
    static {
        // As a dev run's --mixin.config: Forge reads it from the jar's manifest, which target/classes lacks.
        System.setProperty("mixin.config", "tacticaldustfx.mixins.json");
    }

    @TempDir
    static Path runs;
    /**
     * The temp folder is shared by every test, so this counter gives each Host its own subfolder:
     * run0, run1 and so on, in test order.
     */
    static int run;
    Host h;

    @BeforeAll
    static void guns() {
        EntityKineticBullet.register();
        ProjectileEntity.register();
    }

    @BeforeEach
    void boot() {
        h = new Host(runs.resolve("run" + run++), Dist.CLIENT, "tacz", "snassets", "snassets_particles");
    }

    @AfterEach
    void stop() throws IOException {
        h.close();
    }

    void fire(String gun, String ammo, boolean explosive, boolean ignite) {
        EntityKineticBullet.fire(h.player(), new ResourceLocation(gun), new ResourceLocation(ammo), explosive, ignite);
    }

    @Test
    void job13TaczHitsAreImpactsClassedByGunAndAmmoAndItsEjectionThrowsOurCasing() {
        BlockPos front = new BlockPos(0, 65, 7);
        h.set(WALL, "minecraft:oak_planks");
        h.config("fire.explosiveChance", 0.5, "fire.incendiaryChance", 1.0); // doubled on wood: always
        fire("tacz:m249", "tacz:40mm", false, false); // a machine gun by its gun index, whatever the ammo is called
        h.tick(5);
        assertTrue(ImpactHandler.hasHoleAt(h.level(), WALL));
        assertTrue(h.at(front).m_60795_());
        // A launcher by its gun index, then an explosive and an incendiary round.
        for (int shot = 0; shot < 3; shot++) {
            // Front is reset to air before each shot, so each check below sees only that shot's
            // block. Traced: shot 0 is the rpg7 with neither flag, shot 1 the m249 marked
            // explosive, and shot 2 the m249 marked incendiary; all three must leave the same
            // block.
            h.set(front, "minecraft:air");
            fire(shot == 0 ? "tacz:rpg7" : "tacz:m249", "tacz:556x45", shot == 1, shot == 2);
            h.tick(5);
            assertTrue(h.at(front).m_60713_(Blocks.f_50083_), "shot " + shot);
        }

        // ownShells is read before the shotgun shot, so the equality below shows that the shot
        // left it unchanged while one shell particle appeared. Both are checked with no tick, so
        // both happen within the fire call.
        int own = GunAnimationStateContext.ownShells;
        fire("tacz:m870", "tacz:12g", false, false); // its ejection, which the mixin takes over: a shotgun shell
        assertEquals(1, particles("shell"));
        assertEquals(own, GunAnimationStateContext.ownShells);
    }

    @Test
    void job18GunShotsSmokeStirTheGroundThrowCasingsAndShake() {
        fire("tacz:awp", "tacz:338", false, false);
        assertTrue(particles("smoke") > 0);
        assertTrue(particles("dust") > 0); // the grass under the muzzle
        assertEquals(1, particles("casing"));
        h.tick(1);
        assertTrue(shake() > 0);

        h.player().moveTo(-6.5, 62, 0.5, 0, 0); // in the pool, the muzzle under water
        h.tick(1);
        // Smoke is counted after the move, so the equality below shows the underwater shot adds no
        // smoke while bubbles do appear.
        int smoke = particles("smoke");
        fire("tacz:awp", "tacz:338", false, false);
        assertEquals(smoke, particles("smoke"));
        assertTrue(particles("minecraft:bubble") > 0);
    }

    @Test
    void job23SnAssetsPacksAreListedAndItsImpactSoundsPlay() {
        List<String> packs = new ArrayList<>();
        // The event goes on the mod bus with a consumer that records each offered pack's id, so
        // the list holds just the client-resource packs offered, and the assertion fixes their
        // order too.
        ModLoader.postModBus(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, source -> source.m_7686_(pack -> packs.add(pack.id()))));
        assertEquals(List.of("tacticaldustfx/snassets_assets", "tacticaldustfx/snassets_particles",
                "tacticaldustfx/snassets_sounds"), packs);
        h.run("/tdfx simulate");
        assertEquals(List.of("tacticaldustfx:impact.stone"), sounds());
    }

    @Test
    void superbWarfareIsNotHookedWithoutIt() {
        ProjectileEntity.fire(h.player(), new ResourceLocation("superbwarfare:gun_bullet"));
        h.tick(5);
        assertEquals(0, particles("casing")); // no shot report
        assertTrue(ImpactHandler.hasHoleAt(h.level(), WALL)); // a plain projectile's hit
    }
}
