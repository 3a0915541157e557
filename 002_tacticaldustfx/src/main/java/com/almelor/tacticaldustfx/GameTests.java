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

/**
 * In-game tests. Each test builds its own setup inside the {@code empty} structure and calls the same
 * code paths a hit takes in-game.
 */
@GameTestHolder("tacticaldustfx")
@PrefixGameTestTemplate(false)
public final class GameTests {

    /** The room every test builds in. */
    private static final String ROOM = "empty";

    private GameTests() {
    }

    // ----------------------------------------------------------- classification

    @GameTest(m_177046_ = ROOM)
    public static void classifiesBlocks(GameTestHelper helper) {
        // Each entry pairs a block with the surface Surface.of must give for its default state.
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
            Surface actual = Surface.of(block.m_49966_());
            helper.m_246336_(actual == surface,
                    block + " classified as " + actual + ", expected " + surface);
        });
        helper.m_177412_();
    }

    @GameTest(m_177046_ = ROOM)
    public static void classifiesWeapons(GameTestHelper helper) {
        // The first argument carries the ids seen on the shot; a null gun type leaves
        // classification to these ids, and the last argument is the fallback.
        helper.m_246336_(Weapon.classify("tacz:m249 tacz:556x45 tacz:bullet", null, Weapon.RIFLE) == Weapon.HEAVY,
                "m249");
        helper.m_246336_(Weapon.classify("tacz:rpg7 tacz:rpg_rocket tacz:bullet", null, Weapon.RIFLE) == Weapon.EXPLOSIVE,
                "rpg7");
        helper.m_246336_(Weapon.classify("tacz:ak47 tacz:762x39 tacz:bullet", null, Weapon.RIFLE) == Weapon.RIFLE,
                "ak47");
        // A known gun type overrides what the ids would suggest.
        helper.m_246336_(Weapon.classify("tacz:ak47", Weapon.ofGunType("smg"), Weapon.RIFLE) == Weapon.PISTOL,
                "gun type wins");
        helper.m_246336_(Weapon.classify("minecraft:arrow Arrow", null, Weapon.GENERIC) == Weapon.BOW, "arrow");
        helper.m_177412_();
    }

    // ------------------------------------------------------------------ bullet holes

    @GameTest(m_177046_ = ROOM)
    public static void arrowLeavesBulletHole(GameTestHelper helper) {
        BlockPos wall = new BlockPos(2, 2, 4);
        helper.m_177245_(wall, Blocks.f_50069_);

        // A real arrow, fired at the centre of the wall.
        Arrow arrow = helper.m_177173_(EntityType.f_20548_, new Vec3(2.5, 2.5, 1.5));
        // Velocity along +z carries the arrow from z 1.5 into the wall at z 4.
        arrow.m_20334_(0, 0, 1.6);

        // Read the server-side holes directly.
        BlockPos absolute = helper.m_177449_(wall);
        helper.m_177361_(() -> helper.m_246336_(
                ImpactHandler.hasHoleAt(helper.m_177100_(), absolute),
                "no bullet hole on the wall"));
    }

    @GameTest(m_177046_ = ROOM)
    public static void brokenBlockLosesBulletHole(GameTestHelper helper) {
        BlockPos wall = new BlockPos(2, 2, 2);
        helper.m_177245_(wall, Blocks.f_50222_);
        ServerLevel level = helper.m_177100_();
        BlockPos absolute = helper.m_177449_(wall);
        helper.m_246336_(ImpactHandler.simulate(level, absolute, Direction.NORTH, Weapon.RIFLE),
                "impact rejected");
        helper.m_246336_(ImpactHandler.hasHoleAt(level, absolute), "no bullet hole after the impact");

        // Replacing the wall with air must drop its holes; the check is retried until it passes or
        // the test times out.
        helper.m_177245_(wall, Blocks.f_50016_);
        helper.m_177361_(() -> helper.m_277053_(ImpactHandler.hasHoleAt(level, absolute),
                "bullet hole survived the block"));
    }

    @GameTest(m_177046_ = ROOM, m_177043_ = "tacticaldustfx_holes")
    public static void holesDoNotPileUp(GameTestHelper helper) {
        BlockPos wall = new BlockPos(2, 2, 2);
        helper.m_177245_(wall, Blocks.f_50069_);
        ServerLevel level = helper.m_177100_();
        BlockPos absolute = helper.m_177449_(wall);

        int before = ImpactHandler.holeCount(level);
        // Fire far more shots at one face than that face can hold.
        for (int i = 0; i < 40; i++) {
            ImpactHandler.simulate(level, absolute, Direction.NORTH, Weapon.RIFLE);
        }
        int added = ImpactHandler.holeCount(level) - before;
        // At least one hole must appear, so a run that adds none fails as well.
        helper.m_246336_(added > 0 && added <= Impact.Hole.MAX_PER_FACE,
                "40 hits left " + added + " holes on one face, at most " + Impact.Hole.MAX_PER_FACE
                        + " expected");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = ROOM)
    public static void sustainedFireSettlesDust(GameTestHelper helper) {
        BlockPos ground = new BlockPos(2, 1, 2);
        helper.m_177245_(ground, Blocks.f_50493_);
        ServerLevel level = helper.m_177100_();
        BlockPos absolute = helper.m_177449_(ground);

        // Sustained fire on the floor.
        for (int i = 0; i < 6; i++) {
            ImpactHandler.simulate(level, absolute, Direction.UP, Weapon.RIFLE);
        }
        // Dust settles in the air cell above the struck floor.
        helper.m_177361_(() -> helper.m_177208_(TacticalDustFX.DUST_LAYER.get(),
                ground.m_7494_()));
    }

    @GameTest(m_177046_ = ROOM)
    public static void incendiaryRoundsStartFires(GameTestHelper helper) {
        BlockPos floor = new BlockPos(2, 1, 2);
        helper.m_177245_(floor, Blocks.f_50705_);
        ServerLevel level = helper.m_177100_();
        BlockPos absolute = helper.m_177449_(floor);
        Vec3 point = Vec3.m_82512_(absolute).m_82520_(0, 0.5, 0);

        // Repeated incendiary hits on the top face.
        for (int i = 0; i < 16; i++) {
            // The point sits on the top face of the block, and the velocity points straight down
            // into it.
            ImpactHandler.hit(level, new BlockHitResult(point, Direction.UP, absolute, false),
                    new Vec3(0, -8, 0), Weapon.RIFLE, true);
        }
        helper.m_177361_(() -> helper.m_177208_(Blocks.f_50083_, floor.m_7494_()));
    }

    /** Impacts beyond the per-tick budget are rejected. */
    @GameTest(m_177046_ = ROOM, m_177043_ = "tacticaldustfx_budget")
    public static void budgetCapsImpactsPerTick(GameTestHelper helper) {
        BlockPos wall = new BlockPos(2, 2, 2);
        helper.m_177245_(wall, Blocks.f_50069_);
        ServerLevel level = helper.m_177100_();
        BlockPos absolute = helper.m_177449_(wall);

        // All shots land in one tick, so anything past the budget must be refused.
        int budget = Config.server().maxImpactsPerTick();
        int accepted = 0;
        for (int i = 0; i < budget + 50; i++) {
            if (ImpactHandler.simulate(level, absolute, Direction.NORTH, Weapon.PISTOL)) {
                accepted++;
            }
        }
        // Zero accepted would also mean the pipeline is not running, so it fails too.
        helper.m_246336_(accepted > 0 && accepted <= budget,
                "accepted " + accepted + " impacts, budget is " + budget);
        helper.m_177412_();
    }
}
