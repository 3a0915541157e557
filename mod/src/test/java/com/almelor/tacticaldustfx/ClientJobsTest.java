/*
 * Checks the mod's client-side behaviour on the example client. Each test boots a fresh Host in
 * its own run directory and drives it with commands, ticks, moves and direct hits. It then reads
 * the client's particle counts, sounds, decal counts per face and camera shake through Host's
 * static helpers. Settings are changed with h.config or Host.clientConfig before the action they
 * should affect, and rejoin is used wherever a test needs the client emptied.
 */
package com.almelor.tacticaldustfx;

import static com.almelor.tacticaldustfx.Host.decals;
import static com.almelor.tacticaldustfx.Host.mc;
import static com.almelor.tacticaldustfx.Host.particles;
import static com.almelor.tacticaldustfx.Host.shake;
import static com.almelor.tacticaldustfx.Host.sounds;
import static com.almelor.tacticaldustfx.ServerJobsTest.WALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The client-side jobs of jobs.md and the rules they rest on, on the example's client without optional mods. */
class ClientJobsTest {
    /**
     * What decals() gives after one hit on the wall: one decal, on its north face.
     */
    static final Map<Direction, Integer> ONE_HOLE = Map.of(Direction.NORTH, 1);

    /**
     * One temporary directory serves the whole class. The static counter names each test's
     * directory run0, run1 and so on, so no test reuses another's world.
     */
    @TempDir
    static Path runs;
    static int run;
    Host h;

    @BeforeEach
    void boot() {
        h = new Host(runs.resolve("run" + run++), Dist.CLIENT);
    }

    @AfterEach
    void stop() throws IOException {
        // JUnit runs this after a failing test too, so each Host is closed before the next one
        // boots.
        h.close();
    }

    @Test
    void job3ClientConfigChangesWhatTheClientShows() {
        Host.clientConfig("effects.maxEffectDistance", 16);
        h.player().moveTo(0.5, 64, -12.5, 0, 0); // 20 blocks from the wall: heard, not seen
        h.run("/tdfx simulate");
        h.tick(1); // sound travels 17 blocks a tick
        assertEquals(0, particles());
        assertEquals(2, sounds().size());

        // Back within effect distance, zero density still shows no particle.
        Host.clientConfig("effects.particleDensity", 0.0);
        h.player().moveTo(0.5, 64, 0.5, 0, 0);
        h.run("/tdfx simulate");
        assertEquals(0, particles());

        // particleDensity is set back to 1.0, since the zero set above would otherwise hide the
        // dust.
        Host.clientConfig("effects.particleDensity", 1.0, "effects.quality", "LOW", "effects.debris", false,
                "bulletHoles.enabled", false);
        h.run("/tdfx simulate");
        assertTrue(particles("dust") > 0);
        assertEquals(0, particles("debris"));
        assertEquals(0, particles("haze")); // LOW keeps no lingering dust
        assertEquals(Map.of(), decals());
    }

    @Test
    void job15ImpactsThrowChipsDustSparksAndSmokeWithLayeredSounds() {
        // An explosive hit on the stone wall must give all six types at once, and exactly the hit
        // sound followed by the break sound.
        h.run("/tdfx simulate explosive");
        for (String type : List.of("debris", "dust", "haze", "spark", "ember", "smoke")) {
            assertTrue(particles(type) > 0, type);
        }
        assertEquals(List.of("minecraft:block.stone.hit", "minecraft:block.stone.break"), sounds());

        h.player().moveTo(-6.5, 64, 0.5, 0, 90); // over the pool, onto its dirt bed
        h.run("/tdfx simulate");
        assertTrue(particles("minecraft:bubble") > 0);
        assertEquals(List.of("minecraft:block.gravel.hit", "minecraft:block.bubble_column.bubble_pop"), sounds());
    }

    @Test
    void job16HoleDecalsArePaintedDrawnResentAndDropped() throws IOException {
        // Five seconds is 100 ticks at 20 ticks a second, which is why tick(100) below ends with
        // no decals.
        h.config("bulletHoles.lifetimeSeconds", 5);
        h.run("/tdfx simulate");
        assertEquals(ONE_HOLE, decals());
        Path atlas = h.dir.resolve("atlas.png");
        assertTrue(mc.writeTexture(TacticalDustFX.id("dynamic/marks"), atlas));
        BufferedImage image = ImageIO.read(atlas.toFile());
        // Scans the atlas's top-left 16 by 16 pixels, mapping i = 0..255 to x = i % 16 and y = i /
        // 16. It looks for any pixel whose top byte, the alpha, is above zero.
        assertTrue(IntStream.range(0, 256).anyMatch(i -> image.getRGB(i % 16, i / 16) >>> 24 > 0)); // the first slot

        h.rejoin(); // the client starts empty; the chunk's holes come again
        assertEquals(ONE_HOLE, decals());
        h.tick(100);
        assertEquals(Map.of(), decals());

        h.run("/tdfx simulate");
        // Replacing the struck block drops its hole within one tick.
        h.set(WALL, "minecraft:cobblestone");
        h.tick(1);
        assertEquals(Map.of(), decals());
        h.run("/tdfx simulate");
        h.run("/tdfx holes clear");
        assertEquals(Map.of(), decals());
    }

    /**
     * Unlike the console's walk, this ignores walkStep's result and ticks after every step.
     */
    void walk(int steps) {
        for (int i = 0; i < steps; i++) {
            mc.walkStep();
            h.tick(1);
        }
    }

    @Test
    void job17FootprintsAndStepDustOnLooseGroundOnly() {
        // Stone covers z = -12 to -4 under the player's feet, so the first walk, from z = -11.5,
        // stays on hard ground and leaves neither prints nor dust.
        for (int z = -12; z <= -4; z++) {
            h.set(new BlockPos(0, 63, z), "minecraft:stone");
        }
        h.player().moveTo(0.5, 64, -11.5, 0, 60); // looking down ahead, where the prints lie
        walk(20);
        assertEquals(Map.of(), decals());
        assertEquals(0, particles("dust"));

        // Starting at z = -3.5, the walk leaves the stone strip, and prints appear on upward
        // faces.
        h.player().moveTo(0.5, 64, -3.5, 0, 60);
        walk(20);
        assertTrue(decals().getOrDefault(Direction.UP, 0) > 0);
        assertTrue(particles("dust") > 0);
    }

    @Test
    void job19SplashesBubbleTrailsAndNearMisses() {
        // Above the pool and looking straight down at pitch 90, so the arrow at speed 3 enters the
        // water within the two ticks.
        h.player().moveTo(-6.5, 66, 0.5, 0, 90);
        h.shoot("minecraft:arrow", 3);
        h.tick(2);
        assertTrue(particles("droplet") > 0);
        assertTrue(particles("minecraft:bubble") > 0);
        assertTrue(sounds().contains("tacticaldustfx:impact.water"));

        h.player().moveTo(0.5, 64, 0.5, 0, 0);
        // Back on land, 25 ticks let any earlier shake settle, so the near miss alone has to raise
        // it.
        h.tick(25);
        assertEquals(0, shake());
        h.shoot(h.server.addPlayer("Guest", 0, 0.5, 64, 6.5, 180, 0), "minecraft:arrow", 3); // at Dev's head
        h.tick(2);
        assertTrue(shake() > 0);
    }

    @Test
    void job20ExplosionsNearbyShakeTheCameraUntilItSettles() {
        h.run("/tdfx simulate explosive");
        assertTrue(shake() > 0);
        // Twenty-five ticks bring the shake back to zero.
        h.tick(25);
        assertEquals(0, shake());
    }

    @Test
    void job21EveryParticleTypeHasAProviderAndCasingsLieFromTheirLanding() {
        // The six tinted types share these options, whose last number is the 40-tick life; debris
        // takes a block, and spark and ember take no options.
        String tint = " 1 1 1 1 40";
        for (String options : List.of("casing" + tint, "shell" + tint, "dust" + tint, "haze" + tint, "smoke" + tint,
                "droplet" + tint, "debris minecraft:stone", "spark", "ember")) {
            h.run("/particle tacticaldustfx:" + options + " ~ ~3 ~");
        }
        // Nine kinds in countsByType means every provider made its particle.
        assertEquals(9, mc.f_91061_.countsByType().size());
        h.tick(36); // 44 ticks after the casing came, which fell first: its 40 count from its landing
        assertEquals(1, particles("casing"));
        assertEquals(1, particles("shell"));
        // One soft landing sound each, for the casing and for the shell.
        assertEquals(List.of("tacticaldustfx:casing.soft", "tacticaldustfx:casing.soft"), sounds());
        h.rejoin();
        assertEquals(0, particles());
    }

    @Test
    void job22DustLayerIsALighterToneOfTheBlockBelow() {
        BlockPos dust = new BlockPos(10, 64, 10);
        h.set(dust.m_7495_(), "minecraft:sand");
        h.set(dust, "tacticaldustfx:dust_layer");
        int below = colour(dust.m_7495_());
        int tint = colour(dust);
        for (int shift = 0; shift < 24; shift += 8) {
            int channel = below >> shift & 0xFF;
            // Each of the three 8-bit channels must sit 30% of the way from the sand's value to
            // 255, within 1. A channel of 200, for example, expects 200 + 55 × 0.3 = 216.5.
            assertEquals(channel + (255 - channel) * 0.3, tint >> shift & 0xFF, 1); // 30% towards white
        }
    }

    static int colour(BlockPos pos) {
        String shown = mc.colour(pos);
        // Parses the hex digits after '#' in the client's colour text, the same text that the
        // console's block line appends.
        return Integer.parseInt(shown.substring(shown.indexOf('#') + 1), 16);
    }

    @Test
    void job24FewerParticlesAtLowFpsAndDecalsGoWithTheirWorldOrChunk() {
        // With chunk-load sync off, the hole made below is not sent again when the player comes
        // back, so the final map is empty.
        h.config("bulletHoles.syncOnChunkLoad", false);
        int full = particlesOfTenImpacts();
        mc.fps = 15;
        h.tick(30); // the mod smooths the frame rate
        int low = particlesOfTenImpacts();
        mc.fps = 60;
        h.tick(30);
        // The low-fps run must still show particles, but fewer than 60% of the full count: with
        // 1000 at full rate, it must stay below 600.
        assertTrue(low > 0 && low < full * 0.6, low + " of " + full);

        h.run("/tdfx simulate");
        // The player goes 300 blocks away and comes back, with one tick at each place.
        h.player().moveTo(300.5, 64, 0.5, 0, 0);
        h.tick(1);
        h.player().moveTo(0.5, 64, 0.5, 0, 0);
        h.tick(1);
        assertEquals(Map.of(), decals());
    }

    /** Particles of ten impacts; then a world change, which leaves the client with none, not even decals. */
    int particlesOfTenImpacts() {
        h.run("/tdfx simulate rifle 10");
        // Counted before rejoin, since rejoin empties the client and the next measurement must
        // start from nothing.
        int count = particles();
        assertTrue(decals().containsKey(Direction.NORTH));
        h.rejoin();
        assertEquals(0, particles());
        assertEquals(Map.of(), decals());
        return count;
    }

    @Test
    void job25TintedOptionsAreParsedClampedAndSpawnedByTheParticleCommand() {
        assertEquals(List.of("Displaying particle tacticaldustfx:dust"), h.run("/particle tacticaldustfx:dust 1 0.5 0 2 40 ~ ~1 ~"));
        // Colour, scale and lifetime values outside their ranges.
        h.run("/particle tacticaldustfx:dust 2 -1 0.5 100 100000 ~ ~1 ~");
        h.run("/particle tacticaldustfx:dust 1 0.5 0 2 ~ ~1 ~");
        assertEquals(2, particles("dust"));
        h.tick(37); // the first one's 40 ticks
        assertEquals(2, particles("dust"));
        // Between tick 37 and tick 39 the first particle's 40 ticks run out, while the other dust
        // particle lives on.
        h.tick(2);
        assertEquals(1, particles("dust"));
    }

    @Test
    void particleBudgetIs1500EachTick() {
        // Forty explosive impacts in one run stop at exactly 1500 particles.
        h.run("/tdfx simulate explosive 40");
        assertEquals(1500, particles());
        h.run("/tdfx simulate explosive 40");
        // A second batch goes past 1500, since the cap limits what one tick spawns, not what is
        // alive.
        assertTrue(particles() > 1500);
    }

    @Test
    void casingsPastMaxCasingsDropTheOldestFirst() {
        Host.clientConfig("weapons.maxCasings", 3);
        // The shell spawns first and shares the casings' queue in Particles.keep, so the third
        // casing pushes it out as the oldest.
        h.run("/particle tacticaldustfx:shell 1 1 1 1 200 ~ ~1 ~");
        for (int i = 0; i < 3; i++) {
            h.run("/particle tacticaldustfx:casing 1 1 1 1 200 ~ ~1 ~");
        }
        assertEquals(0, particles("shell"));
        assertEquals(3, particles("casing"));
    }

    @ParameterizedTest
    @CsvSource({"minecraft:stone, casing", "minecraft:sand, casing.soft", "tacticaldustfx:dust_layer, casing.soft",
        "minecraft:water, casing.water"})
    void aCasingLandsWithOneSoundOfItsGround(String ground, String sound) {
        // Stone lies at y 63 with the ground under test above it. The casing drops from y 66 at
        // the block's centre and has 40 ticks to land.
        h.set(new BlockPos(10, 63, 10), "minecraft:stone");
        h.set(new BlockPos(10, 64, 10), ground); // dust has no collision: the casing lies in it, on the stone
        h.run("/particle tacticaldustfx:casing 1 1 1 1 200 10.5 66 10.5");
        h.tick(40);
        // Exactly one sound, since a casing plays its landing sound only once.
        assertEquals(List.of("tacticaldustfx:" + sound), sounds());
    }

    @Test
    void decalsKeepSixPerFaceOnTheClientAsTheServerDoes() {
        h.set(WALL, "minecraft:sand"); // soft: no burst from the heat of repeated hits
        for (int i = 0; i < 8; i++) {
            // Eight hits in rows of three across the north face, at x = 0.2, 0.5 and 0.8, with y
            // starting at 65.2 and rising 0.3 per row. For example, i = 7 gives x 0.5 and y 65.8,
            // and the velocity (0, 0, 3) points along +z into the face.
            ImpactHandler.hit(h.level(), new BlockHitResult(new Vec3(0.2 + i % 3 * 0.3, 65.2 + i / 3 * 0.3, 8),
                    Direction.NORTH, WALL, false), new Vec3(0, 0, 3), Weapon.RIFLE, false);
        }
        h.tick(1);
        // Only six of the eight holes stay.
        assertEquals(Map.of(Direction.NORTH, 6), decals());
    }
}
