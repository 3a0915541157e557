/*
 * Pins down the rules behind the server jobs at a finer grain. It covers impact-kind resolution
 * with fixed random seeds, ricochet odds over 4000 draws, and how hole records snap, overlap,
 * grow, serialize and clamp. It also checks how the hole store merges, caps and expires holes.
 * Tests that need a world build their own Host in a temporary folder; the rest call the mod's
 * static methods directly, so h stays null. Further tests cover override parsing for surfaces and
 * weapons, dust layers over time and in rain, and clamping of tinted particle options on each
 * decode path.
 */
package com.almelor.tacticaldustfx;

import static com.almelor.tacticaldustfx.ServerJobsTest.WALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.brigadier.StringReader;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The rules the server-side jobs rest on. */
class ServerRulesTest {
    /**
     * The bounds of a full cube, for faces that span the whole block.
     */
    static final AABB FULL = new AABB(0, 0, 0, 1, 1, 1);

    Host h;

    @AfterEach
    void stop() {
        // h is null in tests that never build a Host.
        if (h != null) {
            h.server.stop();
        }
    }

    /**
     * Columns are surface, weapon, speed, incidence, earlier hits on the block and the expected
     * kind. The rows show incidence 0 as the flattest hit and 0.35 as too steep to skid.
     */
    @ParameterizedTest
    @CsvSource({
        "STONE, EXPLOSIVE, 0.1, 0, 0, EXPLOSIVE", // explosives win over slow and grazing hits
        "DIRT, SNIPER, 14, 1, 9, SOFT", // soft surfaces never burst
        "STONE, RIFLE, 0.5, 0, 9, SOFT", // slow rounds
        "GENERIC, RIFLE, 10, 1, 0, HARD",
        "METAL, RIFLE, 1.6, 0, 0, RICOCHET", // a flat hit on the hardest surface always skids
        "METAL, RIFLE, 1.5, 0, 0, HARD", // too slow to skid
        "METAL, RIFLE, 10, 0.35, 0, HARD", // too steep to skid
        "NETHER, RIFLE, 10, 0, 0, HARD", // too soft to skid
        "GLASS, RIFLE, 2.1, 1, 9, PENETRATION", // penetration never bursts
        "WOOD, RIFLE, 2, 1, 0, HARD", // too slow to penetrate
        "STONE, RIFLE, 10, 1, 5, BURST",
        "STONE, RIFLE, 10, 1, 4, HARD"})
    void kindResolve(Surface surface, Weapon weapon, double speed, double incidence, int hits, Impact.Kind kind) {
        // Seed 1 makes the random draw the same every run, so rows that depend on chance stay
        // fixed.
        assertEquals(kind, Impact.Kind.resolve(surface, weapon, speed, incidence, hits, RandomSource.m_216335_(1)));
    }

    @Test
    void ricochetChanceGrowsAsTheHitFlattensAndWithHardness() {
        // One random seeded with 7 feeds all three counts, and 150 allows for sampling spread over
        // 4000 draws.
        RandomSource random = RandomSource.m_216335_(7);
        assertEquals(2000, ricochets(Surface.METAL, 0.175, random), 150); // (0.35 - 0.175) / 0.35 * 1.0
        assertEquals(1600, ricochets(Surface.STONE, 0.175, random), 150); // ... * 0.8
        // At incidence 0 the chance on stone is the full 0.8, so about 3200 of 4000.
        assertEquals(3200, ricochets(Surface.STONE, 0, random), 150);
    }

    /**
     * Counts RICOCHET outcomes in 4000 rifle hits at speed 3 with no earlier hits, all drawn from
     * the shared random.
     */
    static double ricochets(Surface surface, double incidence, RandomSource random) {
        return IntStream.range(0, 4000).filter(i -> Impact.Kind.resolve(surface, Weapon.RIFLE, 3, incidence, 0, random)
                == Impact.Kind.RICOCHET).count();
    }

    /**
     * Builds a hole from an impact of the given surface, kind and weapon at (x, y) on WALL's north
     * face, clipped to bounds. It returns null when the hit leaves no mark.
     */
    static Impact.Hole create(Surface surface, Impact.Kind kind, Weapon weapon, double x, double y, AABB bounds) {
        return Impact.Hole.create(new Impact(new Vec3(x, y, 8), WALL, Direction.NORTH, Blocks.f_50069_.m_49966_(),
                surface, kind, weapon, 1, new Vec3(0, 0, 1), 5, false, false), 100, bounds);
    }

    @Test
    void holeCreateSnapsOntoTheFace() {
        // x 0.01 is pulled in to 0.125 and y 65.53 lands on 65.5. The rotation is taken from the
        // result itself.
        Impact.Hole hole = create(Surface.STONE, Impact.Kind.HARD, Weapon.RIFLE, 0.01, 65.53, FULL);
        assertEquals(new Impact.Hole(WALL, new Vec3(0.125, 65.5, 8), Direction.NORTH, Surface.Mark.HARD, 0,
                hole.rotation(), 100, 0), hole);
        // The same inputs give an equal hole, rotation included.
        assertEquals(hole, create(Surface.STONE, Impact.Kind.HARD, Weapon.RIFLE, 0.01, 65.53, FULL));
        // Sniper hits start at size 1, ricochets at 0, and a soft hit on foliage leaves no hole at
        // all.
        assertEquals(1, create(Surface.STONE, Impact.Kind.HARD, Weapon.SNIPER, 0.5, 65.5, FULL).size());
        assertEquals(0, create(Surface.STONE, Impact.Kind.RICOCHET, Weapon.SNIPER, 0.5, 65.5, FULL).size());
        assertNull(create(Surface.FOLIAGE, Impact.Kind.SOFT, Weapon.RIFLE, 0.5, 65.5, FULL));
        // An explosive hit on foliage still leaves a scorch, and from 0.01, 65.9 it snaps to 0.25,
        // 65.75, further in than the hard mark above.
        Impact.Hole scorch = create(Surface.FOLIAGE, Impact.Kind.EXPLOSIVE, Weapon.RIFLE, 0.01, 65.9, FULL);
        assertEquals(Surface.Mark.SCORCH, scorch.mark());
        assertEquals(new Vec3(0.25, 65.75, 8), scorch.position());
        // A bottom slab keeps the mark on its lower half; a face narrower than the mark centres it.
        assertEquals(new Vec3(0.125, 65.375, 8),
                create(Surface.WOOD, Impact.Kind.HARD, Weapon.RIFLE, 0.01, 65.9, new AABB(0, 0, 0, 1, 0.5, 1)).position());
        // Bounds 0.4 to 0.6 leave a face 0.2 wide, so the hit at 0.45, 65.2 lands at its centre,
        // 0.5, 65.5.
        assertEquals(new Vec3(0.5, 65.5, 8),
                create(Surface.METAL, Impact.Kind.HARD, Weapon.RIFLE, 0.45, 65.2, new AABB(0.4, 0.4, 0, 0.6, 0.6, 1)).position());
    }

    /**
     * A hole on WALL at x and height 65.5, with rotation 2, 200 in the field after rotation, and
     * age 0.
     */
    static Impact.Hole hole(Surface.Mark mark, int size, double x, Direction face) {
        return new Impact.Hole(WALL, new Vec3(x, 65.5, 8), face, mark, size, 2, 200, 0);
    }

    @Test
    void holesOverlapWithinHalfTheLargerCellAndGrowOnTheOlderOne() {
        // The older hole, with rotation 1 and age 50.
        Impact.Hole old = new Impact.Hole(WALL, new Vec3(0.5, 65.5, 8), Direction.NORTH, Surface.Mark.HARD, 0, 1, 100, 50);
        Impact.Hole near = hole(Surface.Mark.HARD, 0, 0.7, Direction.NORTH);
        Impact.Hole scorch = hole(Surface.Mark.SCORCH, 0, 0.9, Direction.NORTH);
        assertTrue(near.overlaps(old));
        // A gap of 0.2 overlaps and 0.3 does not, the same spot on another face never overlaps,
        // and a scorch 0.4 away still does.
        assertFalse(hole(Surface.Mark.HARD, 0, 0.8, Direction.NORTH).overlaps(old));
        assertFalse(hole(Surface.Mark.HARD, 0, 0.5, Direction.UP).overlaps(old));
        assertTrue(scorch.overlaps(old));

        Impact.Hole grown = near.growFrom(old);
        // The grown hole keeps old's position and rotation, takes near's 200, reaches size 1 and
        // starts again at age 0.
        assertEquals(new Impact.Hole(WALL, old.position(), Direction.NORTH, Surface.Mark.HARD, 1, 1, 200, 0), grown);
        // Growing once more leaves a hard mark at size 1.
        assertEquals(1, near.growFrom(grown).size());
        // A scorch wins either way: over another mark it keeps its own size, on a scorch it grows.
        assertEquals(new Impact.Hole(WALL, old.position(), Direction.NORTH, Surface.Mark.SCORCH, 0, 1, 200, 0),
                scorch.growFrom(grown));
        // Here the scorch is the older hole: it keeps its place and rotation 2 and grows from 0 to
        // 1.
        assertEquals(new Impact.Hole(WALL, scorch.position(), Direction.NORTH, Surface.Mark.SCORCH, 1, 2, 200, 0),
                near.growFrom(scorch));
    }

    @Test
    void holeNetworkAndNbtRoundTripsClampTheSize() {
        Impact.Hole hole = new Impact.Hole(WALL, new Vec3(0.25, 65.75, 8), Direction.NORTH, Surface.Mark.GLASS, 3, 3, 1800, 40);
        // Age 40 survives the network trip, but after NBT load the age is 0.
        assertEquals(hole, ServerJobsTest.trip(hole, Impact.Hole::write, Impact.Hole::read));
        assertEquals(hole.withAge(0), Impact.Hole.load(hole.save()));
        Impact.Hole oversized = new Impact.Hole(WALL, hole.position(), Direction.NORTH, Surface.Mark.SCORCH, 3, 1, 1800, 0);
        // A scorch of size 3 comes back as size 1 both ways, while the glass hole above keeps size
        // 3.
        assertEquals(1, ServerJobsTest.trip(oversized, Impact.Hole::write, Impact.Hole::read).size());
        assertEquals(1, Impact.Hole.load(oversized.save()).size());
    }

    /** A rifle hit at (u, v) on the north face of the block x blocks east of the wall block. */
    void hit(int x, double u, double v) {
        // A velocity of (0, 0, 3) points into the north face at z 8.
        ImpactHandler.hit(h.level(), new BlockHitResult(new Vec3(x + u, 65 + v, 8), Direction.NORTH,
                new BlockPos(x, 65, 8), false), new Vec3(0, 0, 3), Weapon.RIFLE, false);
    }

    @Test
    void holeStoreMergesCapsPerFaceAndChunkAndExpires(@TempDir Path dir) {
        h = new Host(dir);
        h.config("bulletHoles.lifetimeSeconds", 5);
        // Worked example: at game time 0 this ticks 150 % 100 = 50, and at time 30 it ticks 120 %
        // 100 = 20. Either way the time ends 50 past a multiple of 100.
        h.tick((int) (150 - h.level().m_46467_() % 100) % 100); // the hits land 50 ticks before a check
        hit(0, 0.2, 0.2);
        // Two hits on one spot merge into a single hole.
        hit(0, 0.2, 0.2);
        assertEquals(1, ImpactHandler.holeCount(h.level()));
        // Seven distinct spots on one face end as six holes.
        for (double[] spot : new double[][] {{0.5, 0.2}, {0.8, 0.2}, {0.2, 0.5}, {0.5, 0.5}, {0.8, 0.5}, {0.2, 0.8}}) {
            hit(0, spot[0], spot[1]);
        }
        assertEquals(6, ImpactHandler.holeCount(h.level()));

        // The cap is lowered to 3 mid-test. Blocks 0 to 3 share one chunk, and after these hits
        // the three holes left include none on WALL.
        h.config("bulletHoles.maxPerChunk", 3);
        for (int x = 1; x <= 3; x++) {
            hit(x, 0.5, 0.5);
        }
        assertEquals(3, ImpactHandler.holeCount(h.level()));
        assertFalse(ImpactHandler.hasHoleAt(h.level(), WALL));
        // Five seconds are 100 ticks: the holes outlive the check 50 ticks in, not the one 150 ticks in.
        h.tick(100);
        assertEquals(3, ImpactHandler.holeCount(h.level()));
        h.tick(50);
        assertEquals(0, ImpactHandler.holeCount(h.level()));
    }

    @Test
    void surfaceOverridesByIdAndTagComeFirstAndMalformedOnesAreSkipped(@TempDir Path dir) {
        h = new Host(dir);
        // In order: a malformed id, an unknown surface name, a tag entry, an id entry for oak_log,
        // and a stone entry padded with spaces and capitalised.
        h.config("classification.materialOverrides", List.of("Not An Id!=metal", "minecraft:stone=unobtanium",
                "#minecraft:logs=metal", "minecraft:oak_log=glass", "minecraft:stone= Wood "));
        // The first two entries are skipped, and the padded Wood still maps to wood; the report
        // quotes the entry exactly as written.
        assertEquals(List.of("minecraft:stone: surface wood (config override 'minecraft:stone= Wood '), mark wood"),
                h.run("/tdfx inspect"));
        h.set(WALL, "minecraft:oak_log");
        // oak_log matches both the tag entry and its own id entry; the tag entry, listed first, is
        // the one applied.
        assertEquals(List.of("minecraft:oak_log: surface metal (config override '#minecraft:logs=metal'), mark metal"),
                h.run("/tdfx inspect"));
    }

    @Test
    void weaponOverridesBeatTheKnownClassWhichBeatsKeywords(@TempDir Path dir) {
        h = new Host(dir);
        // laser names no weapon and the key is blank, so both entries are dropped. The result
        // below shows M249=explosive applied to m249, not m249=pistol.
        h.config("classification.weaponOverrides", List.of("ak47=laser", " =sniper", "M249=explosive", "m249=pistol"));
        // The override beats the known class HEAVY.
        assertEquals(Weapon.EXPLOSIVE, Weapon.classify("tacz:m249 tacz:556x45", Weapon.HEAVY, Weapon.RIFLE));
        // With the ak47 override dropped, the known class SHOTGUN is kept.
        assertEquals(Weapon.SHOTGUN, Weapon.classify("tacz:ak47 mosin", Weapon.SHOTGUN, Weapon.RIFLE));
        // With no known class the name decides, and grenade_launcher_shotgun yields EXPLOSIVE even
        // though it also holds the word shotgun.
        assertEquals(Weapon.EXPLOSIVE, Weapon.classify("tacz:grenade_launcher_shotgun", null, Weapon.RIFLE));
        // With nothing valid to apply, the result is RIFLE, the same as the last argument.
        assertEquals(Weapon.RIFLE, Weapon.classify("tacz:ak47", null, Weapon.RIFLE));
    }

    int dustBlocksInRainArea() {
        // Scans cells 16 to 31 in x and z at y 64, a 16 by 16 square, and counts those holding
        // dust.
        return (int) IntStream.range(0, 256).filter(i -> h.layers(new BlockPos(16 + i % 16, 64, 16 + i / 16)) > 0).count();
    }

    @Test
    void dustLayerStacksToThreeThinsOverTimeAndWashesOffInRain(@TempDir Path dir) {
        h = new Host(dir);
        h.config("residue.lifetimeSeconds", 5); // 100 ticks: each layer lasts 24 to 40 ticks
        DustLayerBlock dust = (DustLayerBlock) TacticalDustFX.DUST_LAYER.get();
        BlockPos pos = new BlockPos(-10, 64, -10);
        // Deposits at y 63 and at y 70 in this column are both refused.
        assertFalse(dust.deposit(h.level(), new BlockPos(-10, 63, -10), 1));
        assertFalse(dust.deposit(h.level(), new BlockPos(-10, 70, -10), 1));
        // An amount of 0 still places one layer.
        assertTrue(dust.deposit(h.level(), pos, 0));
        assertEquals(1, h.layers(pos));
        // Five more stop at three layers.
        dust.deposit(h.level(), pos, 5);
        assertEquals(3, h.layers(pos));
        // Each layer lasts 24 to 40 ticks: none is gone after 23, at least one after 40, and all
        // three after 120, which is 3 × 40.
        h.tick(23);
        assertEquals(3, h.layers(pos));
        h.tick(17);
        assertEquals(2, h.layers(pos));
        h.tick(80);
        assertEquals(0, h.layers(pos));

        // Blocks placed directly, without deposit, all remain after 200 dry ticks; that is the
        // baseline for the rain check.
        for (int i = 0; i < 256; i++) {
            h.set(new BlockPos(16 + i % 16, 64, 16 + i / 16), "tacticaldustfx:dust_layer");
        }
        h.tick(200);
        assertEquals(256, dustBlocksInRainArea());
        // After this weather call, the next 200 ticks must leave fewer than all 256.
        h.level().m_8606_(0, 0, true, false);
        h.tick(200);
        assertTrue(dustBlocksInRainArea() < 256);
    }

    @Test
    void tintedOptionsAreClampedOnEveryPath(@TempDir Path dir) throws Exception {
        h = new Host(dir);
        ParticleType<TintedParticleOptions> type = TacticalDustFX.DUST.get();
        // The expected clamped values: red 2 becomes 1, green -1 becomes 0, scale 100 becomes 16
        // and lifetime 100000 becomes 72000.
        TintedParticleOptions clamped = new TintedParticleOptions(type, 1, 0, 0.5F, 16, 72000);
        assertEquals(clamped, new TintedParticleOptions(type, 2, -1, 0.5F, 100, 100000));
        // The same input goes through the text reader, then the JSON codec, then a buffer holding
        // four floats followed by the lifetime.
        assertEquals(clamped, type.m_123743_().m_5739_(type, new StringReader(" 2 -1 0.5 100 100000")));
        assertEquals(clamped, type.m_7652_().decodeJson(JsonParser.parseString("{r:2,g:-1,b:0.5,scale:100,lifetime:100000}")));
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        for (float value : new float[] {2, -1, 0.5F, 100}) {
            buf.writeFloat(value);
        }
        buf.m_130130_(100000);
        assertEquals(clamped, type.m_123743_().m_6507_(type, buf));
        // The expected values read the bytes 00, FF and 80 as 0, 255 and 128 over 255, with the
        // top byte dropped; scale 0 rises to 0.01 and lifetime -5 to 1.
        assertEquals(new TintedParticleOptions(type, 0, 1, 128 / 255F, 0.01F, 1), TintedParticleOptions.of(type, 0x1200FF80, 0, -5));
    }
}
