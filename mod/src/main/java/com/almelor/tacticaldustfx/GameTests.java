/*
 * Server game tests that run in the "empty" structure, named without a class prefix because
 * PrefixGameTestTemplate is false. Two tests check classification tables for blocks and for weapon
 * text and touch no world state. The others place a block, drive ImpactHandler through simulate,
 * hit, or a real arrow, and check bullet holes, dust layers, fire and the per-tick budget.
 * Synchronous tests finish with m_177412_, and the rest hand their final check to m_177361_.
 */
package com.almelor.tacticaldustfx;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Game tests for surface and weapon classification and for impact handling. */
@GameTestHolder(TacticalDustFX.MOD_ID)
@PrefixGameTestTemplate(false)
public final class GameTests {
    // Structure template every test runs in.
    private static final String ROOM = "empty";

    private GameTests() {
    }

    @GameTest(m_177046_ = ROOM)
    public static void classifiesBlocks(GameTestHelper helper) {
        // Each entry pairs a block with the Surface that Surface.of must return for the state from
        // m_49966_.
        Map<Block, Surface> expected = Map.ofEntries(
                Map.entry(Blocks.f_50069_, Surface.STONE),
                Map.entry(Blocks.f_49996_, Surface.STONE),
                Map.entry(Blocks.f_152559_, Surface.BRICK),
                Map.entry(Blocks.f_50542_, Surface.CONCRETE),
                Map.entry(Blocks.f_50506_, Surface.SAND),
                Map.entry(Blocks.f_50076_, Surface.BRICK),
                Map.entry(Blocks.f_50075_, Surface.METAL),
                Map.entry(Blocks.f_50705_, Surface.WOOD),
                Map.entry(Blocks.f_50695_, Surface.WOOD),
                Map.entry(Blocks.f_50185_, Surface.GLASS),
                Map.entry(Blocks.f_50354_, Surface.GLASS),
                Map.entry(Blocks.f_50440_, Surface.DIRT),
                Map.entry(Blocks.f_49992_, Surface.SAND),
                Map.entry(Blocks.f_220864_, Surface.MUD),
                Map.entry(Blocks.f_152499_, Surface.SNOW),
                Map.entry(Blocks.f_50050_, Surface.FOLIAGE),
                Map.entry(Blocks.f_50134_, Surface.NETHER),
                Map.entry(Blocks.f_50752_, Surface.STONE));
        expected.forEach((block, surface) -> {
            // Every entry is checked, and a failure names the block, the actual surface and the
            // expected surface.
            Surface actual = Surface.of(block.m_49966_());
            helper.m_246336_(actual == surface,
                    block + " classified as " + actual + ", expected " + surface);
        });
        helper.m_177412_();
    }

    @GameTest(m_177046_ = ROOM)
    public static void classifiesWeapons(GameTestHelper helper) {
        // These strings follow the gun id, ammo id and entity id join that onTaczHit builds.
        helper.m_246336_(Weapon.classify("tacz:m249 tacz:556x45 tacz:bullet", null, Weapon.RIFLE)
                == Weapon.HEAVY, "m249");
        helper.m_246336_(Weapon.classify("tacz:rpg7 tacz:rpg_rocket tacz:bullet", null, Weapon.RIFLE)
                == Weapon.EXPLOSIVE, "rpg7");
        helper.m_246336_(Weapon.classify("tacz:ak47 tacz:762x39 tacz:bullet", null, Weapon.RIFLE)
                == Weapon.RIFLE, "ak47");
        // The known weapon from ofGunType("smg") wins over the ak47 keyword and gives PISTOL.
        helper.m_246336_(Weapon.classify("tacz:ak47", Weapon.ofGunType("smg"), Weapon.RIFLE)
                == Weapon.PISTOL, "gun type wins");
        // This is the same id and class-name text that onProjectileImpact builds, with GENERIC as
        // the fallback.
        helper.m_246336_(Weapon.classify("minecraft:arrow Arrow", null, Weapon.GENERIC)
                == Weapon.BOW, "arrow");
        helper.m_246336_(Weapon.RIFLE.ejectsCasing() && !Weapon.EXPLOSIVE.ejectsCasing(),
                "launchers throw out no casing");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = ROOM)
    public static void arrowLeavesBulletHole(GameTestHelper helper) {
        BlockPos wall = new BlockPos(2, 2, 4);
        helper.m_177245_(wall, Blocks.f_50069_);

        // The arrow starts in the wall's x and y column, 2.5 blocks short of the wall's near face
        // along z, and m_20334_ gives it 1.6 along z.
        Arrow arrow = helper.m_177173_(EntityType.f_20548_, new Vec3(2.5, 2.5, 1.5));
        arrow.m_20334_(0.0, 0.0, 1.6);

        // hasHoleAt gets the converted position, not the relative wall position.
        BlockPos absolute = helper.m_177449_(wall);
        helper.m_177361_(() -> helper.m_246336_(
                ImpactHandler.hasHoleAt(helper.m_177100_(), absolute), "no bullet hole on the wall"));
    }

    /** Replacing a hit block must clear its bullet hole. */
    @GameTest(m_177046_ = ROOM)
    public static void brokenBlockLosesBulletHole(GameTestHelper helper) {
        BlockPos wall = new BlockPos(2, 2, 2);
        helper.m_177245_(wall, Blocks.f_50222_);

        ServerLevel level = helper.m_177100_();
        BlockPos absolute = helper.m_177449_(wall);
        // The impact must be accepted and leave a hole before the block is replaced, or the later
        // check proves nothing.
        helper.m_246336_(ImpactHandler.simulate(level, absolute, Direction.NORTH, Weapon.RIFLE),
                "impact rejected");
        helper.m_246336_(ImpactHandler.hasHoleAt(level, absolute), "no bullet hole after the impact");

        // Placing another block at the same position is the change the hole must not outlive.
        helper.m_177245_(wall, Blocks.f_50016_);
        helper.m_177361_(() -> helper.m_277053_(
                ImpactHandler.hasHoleAt(level, absolute), "bullet hole survived the block"));
    }

    /** Repeated hits on the same face must not pile up a hole for every impact. */
    @GameTest(m_177046_ = ROOM, m_177043_ = "tacticaldustfx_holes")
    public static void holesDoNotPileUp(GameTestHelper helper) {
        BlockPos wall = new BlockPos(2, 2, 2);
        helper.m_177245_(wall, Blocks.f_50069_);
        ServerLevel level = helper.m_177100_();
        BlockPos absolute = helper.m_177449_(wall);

        // Counting holes across the level before and after isolates the holes that these 40 shots
        // add.
        int before = ImpactHandler.holeCount(level);
        for (int shot = 0; shot < 40; shot++) {
            ImpactHandler.simulate(level, absolute, Direction.NORTH, Weapon.RIFLE);
        }
        int added = ImpactHandler.holeCount(level) - before;

        // At least one hole must appear, and no more than Impact.Hole.MAX_PER_FACE.
        helper.m_246336_(added > 0 && added <= Impact.Hole.MAX_PER_FACE,
                "40 hits left " + added + " holes on one face, at most 6 expected");
        helper.m_177412_();
    }

    /** Sustained fire into the ground leaves a dust layer on top of it. */
    @GameTest(m_177046_ = ROOM)
    public static void sustainedFireSettlesDust(GameTestHelper helper) {
        BlockPos ground = new BlockPos(2, 1, 2);
        helper.m_177245_(ground, Blocks.f_50493_);

        ServerLevel level = helper.m_177100_();
        BlockPos absolute = helper.m_177449_(ground);
        // Soft dirt never bursts, so each rifle hit settles dust with a chance of about 0.36; twenty
        // hits leave a dust layer on the block above all but once in several thousand runs.
        for (int shot = 0; shot < 20; shot++) {
            ImpactHandler.simulate(level, absolute, Direction.UP, Weapon.RIFLE);
        }

        // The expected dust position is derived from the relative ground position, not from
        // absolute.
        helper.m_177361_(() -> helper.m_177208_(
                TacticalDustFX.DUST_LAYER.get(), ground.m_7494_()));
    }

    @GameTest(m_177046_ = ROOM)
    public static void incendiaryRoundsStartFires(GameTestHelper helper) {
        BlockPos floor = new BlockPos(2, 1, 2);
        helper.m_177245_(floor, Blocks.f_50705_);

        ServerLevel level = helper.m_177100_();
        BlockPos absolute = helper.m_177449_(floor);
        // The hit point is 0.5 above the m_82512_ position of the floor block, struck on its UP
        // face with motion (0, -8, 0).
        Vec3 point = Vec3.m_82512_(absolute).m_82520_(0, 0.5, 0);
        for (int shot = 0; shot < 16; shot++) {
            // hit is called directly because simulate, as used here, takes no ignite argument.
            // Sixteen burning hits are expected to set fire above the floor.
            ImpactHandler.hit(level, new BlockHitResult(point, Direction.UP, absolute, false),
                    new Vec3(0, -8, 0), Weapon.RIFLE, true);
        }

        helper.m_177361_(() -> helper.m_177208_(
                Blocks.f_50083_, floor.m_7494_()));
    }

    /** Impacts beyond the per-tick budget are rejected. */
    @GameTest(m_177046_ = ROOM, m_177043_ = "tacticaldustfx_budget")
    public static void budgetCapsImpactsPerTick(GameTestHelper helper) {
        BlockPos wall = new BlockPos(2, 2, 2);
        helper.m_177245_(wall, Blocks.f_50069_);
        ServerLevel level = helper.m_177100_();
        BlockPos absolute = helper.m_177449_(wall);

        // The limit comes from the server config, so the test follows whatever maxImpactsPerTick
        // is set to. Firing budget + 50 makes at least 50 calls go past it.
        int budget = Config.server().maxImpactsPerTick();
        int accepted = 0;
        for (int shot = 0; shot < budget + 50; shot++) {
            if (ImpactHandler.simulate(level, absolute, Direction.NORTH, Weapon.PISTOL)) {
                accepted++;
            }
        }
        // The burst lands in one tick, so the budget caps it.
        helper.m_246336_(accepted > 0 && accepted <= budget,
                "accepted " + accepted + " impacts, budget is " + budget);
        helper.m_177412_();
    }
}
