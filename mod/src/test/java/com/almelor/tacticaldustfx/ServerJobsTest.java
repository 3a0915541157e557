/*
 * Drives a freshly booted dedicated-server world in each test through Host. Each test issues
 * commands, fires projectiles or edits config files, then checks holes, dust layers, the cell in
 * front of the wall, chat replies and how many messages reached the player's client. Every test
 * gets its own temporary run folder, so holes, configs and the saved world never carry over. Tests
 * that tick rely on two Host habits: each command is followed by one server tick, and delivered is
 * reset on every start. The message test exercises the codecs alone, and the last test hands the
 * level to the game test runner.
 */
package com.almelor.tacticaldustfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** One test per server-side job of jobs.md, driven as a user drives the example's world. */
class ServerJobsTest {
    /** The wall block the player faces from spawn, the floor under it and the cell above the floor. */
    static final BlockPos WALL = new BlockPos(0, 65, 8);
    static final BlockPos FLOOR = new BlockPos(0, 63, 0);
    static final BlockPos ABOVE_FLOOR = new BlockPos(0, 64, 0);

    /**
     * Rebuilt before each test as a dedicated-server Host, which has no client, so every client
     * task runs at once and is counted in delivered.
     */
    Host h;

    @BeforeEach
    void boot(@TempDir Path dir) {
        h = new Host(dir);
    }

    @AfterEach
    void stop() {
        // Stops only the server; a dedicated-server Host has no client to leave, and JUnit
        // discards the temporary folder.
        h.server.stop();
    }

    int holes() {
        return ImpactHandler.holeCount(h.level());
    }

    /**
     * Counts the registry keys whose m_135827_ part equals the mod id, so entries of the base game
     * and other mods are left out.
     */
    static long ours(IForgeRegistry<?> registry) {
        return registry.getKeys().stream().filter(id -> id.m_135827_().equals(TacticalDustFX.MOD_ID)).count();
    }

    @Test
    void job1ModLoads() {
        assertInstanceOf(DustLayerBlock.class, ForgeRegistries.BLOCKS.getValue(TacticalDustFX.id("dust_layer")));
        // These are exact counts: adding or removing one of the mod's particle types or sound
        // events changes them.
        assertEquals(9, ours(ForgeRegistries.PARTICLE_TYPES));
        assertEquals(11, ours(ForgeRegistries.SOUND_EVENTS));
        // The file appears only once the server has started, and config() later edits this same
        // path.
        assertTrue(Files.exists(h.dir.resolve("world/serverconfig/tacticaldustfx-server.toml")));
        // The channel is registered: a clear reaches the player's client.
        h.run("/tdfx holes clear");
        // Host runs each client task at once and counts it, so 1 means the clear was sent exactly
        // once.
        assertEquals(1, h.delivered);
    }

    @Test
    void job2ServerConfigReloadsAndResetsOnUnload() {
        String metal = "minecraft:stone: surface metal (config override 'minecraft:stone=metal'), mark metal";
        // Two edits in one reload: holes are turned off and stone is forced to metal. The reply
        // below quotes the override entry as it was written.
        h.config("bulletHoles.enabled", false, "classification.materialOverrides", List.of("minecraft:stone=metal"));
        assertEquals(List.of(metal), h.run("/tdfx inspect"));
        h.run("/tdfx simulate");
        // With holes disabled, the simulated rifle hit adds no hole.
        assertEquals(0, holes());

        h.server.stop();
        // Unloading the server puts the config back to the default instance and drops the
        // overrides, so between runs stone classifies as stone again.
        assertSame(Config.Server.DEFAULT, Config.server());
        assertEquals(Surface.STONE, Surface.of(Blocks.f_50069_.m_49966_()));
        // start() reads the edited file still in the run folder, so the override and the disabled
        // holes come back.
        h.start();
        assertEquals(List.of(metal), h.run("/tdfx inspect"));
        h.run("/tdfx simulate");
        assertEquals(0, holes());

        // Entries that fail the rule validator never reach the rules.
        h.config("classification.materialOverrides", List.of(5, "=glass"));
        // 5 is not a string and "=glass" has no block id, so with no valid entry left, stone falls
        // back to the keyword rule.
        assertEquals(List.of("minecraft:stone: surface stone (block id keyword), mark hard"), h.run("/tdfx inspect"));
    }

    @Test
    void job4VanillaProjectileImpacts() {
        // From spawn the player faces WALL, and five ticks are enough for a speed-3 arrow to reach
        // it.
        h.shoot("minecraft:arrow", 3);
        h.tick(5);
        assertTrue(ImpactHandler.hasHoleAt(h.level(), WALL));
        // delivered counts the impact message sent for this hit.
        assertEquals(1, h.delivered);

        // A snowball lobbed from half a block away hits slower than 0.25 blocks a tick.
        h.player().moveTo(0.5, 64, 7.5, 0, 0);
        // This snowball and the arrow after the config switch must both leave delivered and the
        // hole count unchanged.
        h.shoot("minecraft:snowball", 0.15F);
        h.tick(10);
        // From here on, vanilla projectiles are ignored entirely.
        h.config("integration.vanillaProjectiles", false);
        h.shoot("minecraft:arrow", 3);
        h.tick(5);
        assertEquals(1, h.delivered);
        assertEquals(1, holes());
    }

    @Test
    void job5BulletHolesPersistResyncAndVanish() {
        h.shoot("minecraft:arrow", 3);
        h.tick(5);
        // restart() stops and starts the server on the same run folder, so the hole is read back
        // from the saved world and delivered drops to 0.
        h.restart();
        assertTrue(ImpactHandler.hasHoleAt(h.level(), WALL));
        h.player().resendChunks(); // rejoin: the chunk's holes are sent again
        // 1 again after the reset: the resent chunk carried its holes in one message.
        assertEquals(1, h.delivered);
        h.set(WALL, "minecraft:cobblestone"); // the client is told the hole is gone
        assertEquals(0, holes());
        // The removal is the second message since the restart.
        assertEquals(2, h.delivered);
        // The full top face of a thin block takes a mark: a scorch on a carpet.
        h.set(ABOVE_FLOOR, "minecraft:white_carpet");
        // At y 65 with pitch 90 the player looks straight down, so the first block in sight is the
        // carpet in ABOVE_FLOOR.
        h.player().moveTo(0.5, 65, 0.5, 0, 90);
        h.run("/tdfx simulate explosive");
        assertTrue(ImpactHandler.hasHoleAt(h.level(), ABOVE_FLOOR));
    }

    @Test
    void job6DustSettlesStacksAndDropsWithoutSupport() {
        // Standing in the cell above the floor and looking straight down, each simulated rifle hit
        // lands on the floor's top face.
        h.player().moveTo(0.5, 64, 0.5, 0, 90);
        h.run("/tdfx simulate rifle 40");
        // Three layers is the most this cell ends with, however many of the 40 hits add dust.
        assertEquals(3, h.layers(ABOVE_FLOOR));
        h.set(FLOOR, "minecraft:air");
        // Checked straight after the set, with no tick in between.
        assertTrue(h.at(ABOVE_FLOOR).m_60795_());
    }

    @Test
    void job7ExplosiveRoundsLightFireAtTheConfiguredChance() {
        // The cell next to the wall's north face, on the player's side.
        BlockPos front = new BlockPos(0, 65, 7);
        h.set(WALL, "minecraft:oak_planks");
        h.config("fire.explosiveChance", 0.0);
        // Eight explosive rounds at chance 0: none of them may change the front cell.
        h.run("/tdfx simulate explosive 8");
        assertTrue(h.at(front).m_60795_());
        h.config("fire.explosiveChance", 0.5); // doubled on wood: every round lights it
        for (int shot = 0; shot < 8; shot++) {
            // The cell is cleared before each round, so each check sees only that round's result.
            h.set(front, "minecraft:air");
            h.run("/tdfx simulate explosive");
            assertTrue(h.at(front).m_60713_(Blocks.f_50083_));
        }
    }

    @Test
    void job8BudgetPerTickAndHeatWindow() {
        // A budget of 5 impacts per tick cuts the request for 64 down to 5, and the reply reports
        // the cut count.
        h.config("general.maxImpactsPerTick", 5);
        h.player().moveTo(0.5, 64, 0.5, 0, 90);
        // Stone under the player makes each hit hard, which the burst rule below needs.
        h.set(FLOOR, "minecraft:stone");
        assertEquals(List.of("Simulated 5 rifle impacts at 0, 63, 0"), h.run("/tdfx simulate rifle 64"));
        // Five hits heat the block: a hard hit within 40 ticks of the last one is a burst, which
        // always settles two layers; after a longer pause it is a plain hard hit again.
        assertEquals(2, dustFromOneShotAfter(39));
        assertTrue(dustFromOneShotAfter(40) < 2);
    }

    /**
     * Clears the cell above the floor, waits, fires one default rifle hit and returns the layers
     * it settled. Each call measures the gap from whatever hit came before it.
     */
    int dustFromOneShotAfter(int ticks) {
        h.set(ABOVE_FLOOR, "minecraft:air");
        h.tick(ticks);
        h.run("/tdfx simulate");
        return h.layers(ABOVE_FLOOR);
    }

    @Test
    void job9Commands() {
        // Read first, because the counter may already hold impacts from earlier tests.
        long processed = ImpactHandler.processedCount();
        assertEquals(List.of("Simulated 1 rifle impacts at 0, 65, 8"), h.run("/tdfx simulate"));
        // /tacticaldustfx is the long form of /tdfx.
        assertEquals(List.of("1 bullet holes tracked in this dimension"), h.run("/tacticaldustfx holes count"));
        assertEquals(List.of((processed + 1) + " impacts processed, 1 bullet holes tracked"), h.run("/tdfx stats"));
        assertEquals(List.of("Unknown weapon: laser"), h.run("/tdfx simulate laser"));

        // A second player at spawn. Both forms of clear return 0 for this player and the hole
        // stays, so the guest is refused.
        ServerPlayer guest = h.server.addPlayer("Guest", 0, 0.5, 64, 0.5, 0, 0);
        assertEquals(0, h.server.runCommand("/tdfx holes clear", guest.createCommandSourceStack()));
        assertEquals(0, h.server.runCommand("/tacticaldustfx holes clear", guest.createCommandSourceStack()));
        assertEquals(1, holes());

        assertEquals(List.of("Cleared 1 bullet holes"), h.run("/tdfx holes clear"));
        assertEquals(0, holes());
        // One message from the simulate and one from this clear.
        assertEquals(2, h.delivered);
        // Pitch -90 looks straight up, into open sky.
        h.player().moveTo(0.5, 64, 0.5, 0, -90);
        assertEquals(List.of("No block in sight"), h.run("/tdfx inspect"));
    }

    /**
     * The '|' delimiter lets the expected text keep its commas; each row's trailing comment names
     * the rule order that row pins down.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "minecraft:iron_ore|stone (block id keyword), mark hard", // ore word before the metal word
        "minecraft:bricks|brick (block id keyword), mark hard", // id keyword before the stone sound
        "minecraft:white_concrete_powder|sand (block id keyword), mark soft", // sand family before concrete
        "minecraft:powder_snow|snow (block id keyword), mark soft", // snow family before sand
        "minecraft:deepslate_tiles|brick (block id keyword), mark hard", // any family before stone
        "minecraft:oak_leaves|foliage (block id keyword), mark -",
        "minecraft:tall_grass|foliage (block id keyword (plant)), mark -", // a dirt word on a plant
        "minecraft:bedrock|stone (sound type), mark hard"})
    void job10SurfaceClassification(String block, String expected) {
        // WALL is the block in sight from spawn, so inspect reports the block just placed there.
        h.set(WALL, block);
        assertEquals(List.of(block + ": surface " + expected), h.run("/tdfx inspect"));
    }

    @Test
    void job11WeaponClassificationOfShots() {
        // Only explosive rounds light fires without an incendiary flag: that shows the class.
        BlockPos front = new BlockPos(0, 65, 7);
        // Planks and chance 1.0 mean any round classed as explosive must change the front cell.
        h.set(WALL, "minecraft:oak_planks");
        h.config("fire.explosiveChance", 1.0);
        h.shoot("minecraft:snowball", 3);
        h.tick(5);
        // A snowball is not explosive by default, so the front cell stays as it was.
        assertTrue(h.at(front).m_60795_());
        // The snowball key reclasses the snowball projectile for the next shot.
        h.config("classification.weaponOverrides", List.of("snowball=explosive"));
        h.shoot("minecraft:snowball", 3);
        h.tick(5);
        assertTrue(h.at(front).m_60713_(Blocks.f_50083_));
    }

    /**
     * Writes msg, reads it back and fails if the reader leaves any byte unread, so writer and
     * reader must agree on the layout. Returns the decoded copy for comparison.
     */
    static <T> T trip(T msg, BiConsumer<T, FriendlyByteBuf> write, Function<FriendlyByteBuf, T> read) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        write.accept(msg, buf);
        T back = read.apply(buf);
        assertEquals(0, buf.readableBytes());
        return back;
    }

    @Test
    void job12NetworkMessagesRoundTripAndGuardListSizes() {
        Impact impact = new Impact(new Vec3(0.3, 65.7, 8), WALL, Direction.NORTH, Blocks.f_50069_.m_49966_(),
                Surface.CONCRETE, Impact.Kind.BURST, Weapon.SNIPER, 1.25F, new Vec3(0, -0.5, 0.75), 42, true, false);
        Impact.Hole hole = new Impact.Hole(WALL, new Vec3(0.25, 65.5, 8), Direction.NORTH, Surface.Mark.METAL, 1, 3, 1800, 7);
        // The null case covers an impact message that carries no hole.
        for (Network.ImpactMsg msg : List.of(new Network.ImpactMsg(impact, hole), new Network.ImpactMsg(impact, null))) {
            assertEquals(msg, trip(msg, Network.ImpactMsg::write, Network.ImpactMsg::read));
        }
        // A negative chunk coordinate and two holes that differ in age check signs and per-entry
        // fields.
        var holes = new Network.HolesMsg(new ChunkPos(-3, 5), List.of(hole, hole.withAge(0)));
        assertEquals(holes, trip(holes, Network.HolesMsg::write, Network.HolesMsg::read));
        var clear = new Network.RemoveMsg(true, List.of());
        assertEquals(clear, trip(clear, Network.RemoveMsg::write, Network.RemoveMsg::read));
        // 4096 positions is the largest list the reader accepts; the loop below shows that one
        // more is refused.
        var most = new Network.RemoveMsg(false, Collections.nCopies(4096, WALL));
        assertEquals(most, trip(most, Network.RemoveMsg::write, Network.RemoveMsg::read));
        var shot = new Network.ShotMsg(123456, Weapon.HEAVY);
        assertEquals(shot, trip(shot, Network.ShotMsg::write, Network.ShotMsg::read));

        // 4097 is one over the limit and -1 is a negative count; both must throw before any entry
        // is read.
        for (int size : new int[] {4097, -1}) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            // The long fills the field that the HolesMsg reader reads before its count.
            buf.writeLong(0);
            buf.m_130130_(size);
            assertThrows(DecoderException.class, () -> Network.HolesMsg.read(buf));
            FriendlyByteBuf positions = new FriendlyByteBuf(Unpooled.buffer());
            // RemoveMsg begins with its boolean flag, then the count.
            positions.writeBoolean(false);
            positions.m_130130_(size);
            assertThrows(DecoderException.class, () -> Network.RemoveMsg.read(positions));
        }
    }

    @Test
    void job26GameTestsPass() {
        List<String> lines = new ArrayList<>();
        // The runner must return 0, and the collected lines become the failure message.
        assertEquals(0, GameTestRunner.run(h.level(), ModLoader.gameTestHolders(), lines::add), String.join("\n", lines));
    }
}
