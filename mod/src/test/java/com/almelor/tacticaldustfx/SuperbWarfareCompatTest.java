package com.almelor.tacticaldustfx;

import static com.almelor.tacticaldustfx.Host.particles;
import static com.almelor.tacticaldustfx.ServerJobsTest.WALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.tacz.guns.entity.EntityKineticBullet;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client with SuperbWarfare loaded (not TACZ): job 14. */
class SuperbWarfareCompatTest {
    /**
     * Each test boots its own Host in a fresh folder under this shared one.
     */
    @TempDir
    static Path runs;
    static int run;
    Host h;

    @BeforeAll
    static void guns() {
        // Both mods' projectiles are registered even though only superbwarfare is loaded. The TACZ
        // test below needs its bullet.
        EntityKineticBullet.register();
        ProjectileEntity.register();
    }

    @BeforeEach
    void boot() {
        h = new Host(runs.resolve("run" + run++), Dist.CLIENT, "superbwarfare");
    }

    @AfterEach
    void stop() throws IOException {
        h.close();
    }

    @Test
    void job14HitsAreImpactsOnceAndOneShotATickReachesTheClient() {
        long processed = ImpactHandler.processedCount();
        for (int tick = 1; tick <= 2; tick++) {
            // Two rounds in one tick, as a burst or a shotgun fires them: one shot, one casing.
            ProjectileEntity.fire(h.player(), new ResourceLocation("superbwarfare:gun_bullet"));
            ProjectileEntity.fire(h.player(), new ResourceLocation("superbwarfare:gun_bullet"));
            h.tick(1);
            // Two rounds in a tick make a single casing, so the count rises by one per tick.
            assertEquals(tick, particles("casing"));
        }
        h.tick(5);
        // Two ticks of two rounds make 4.
        assertEquals(processed + 4, ImpactHandler.processedCount()); // not also as plain projectiles
        assertTrue(ImpactHandler.hasHoleAt(h.level(), WALL));
    }

    @Test
    void taczIsNotHookedWithoutIt() {
        // An explosive round, but neither its shot nor its hit is TACZ's to the mod: no smoke, no casing.
        EntityKineticBullet.fire(h.player(), new ResourceLocation("tacz:m249"), new ResourceLocation("tacz:556x45"), true, false);
        h.tick(5);
        assertEquals(0, particles("smoke"));
        assertEquals(0, particles("casing"));
        assertTrue(ImpactHandler.hasHoleAt(h.level(), WALL)); // a plain projectile's hit
    }
}
