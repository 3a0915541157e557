// Stand-in for Minecraft 1.20.1's MinecraftServer: the host's server, its test world and tick loop.
package net.minecraft.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements Executor {
    /**
     * A fixed seed, where vanilla takes it from the world's options.
     */
    public static final long WORLD_SEED = 20230612L;
    public static final BlockPos SPAWN = new BlockPos(0, 64, 0);

    private final Path worldDir;
    private final boolean dedicated;
    /** The server thread is the one that created the server (single-threaded host). */
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private ServerLevel overworld;
    private Commands commands;

    public MinecraftServer(Path runDir, boolean dedicated) {
        this.worldDir = runDir.resolve("world");
        this.dedicated = dedicated;
    }

    /** Commands, server configs, the saved (or a fresh test) world, then the player "Dev". */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        Bootstrap.bootStrap();
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        ModLoader.loadServerConfigs(worldDir);
        overworld = new ServerLevel(this, Level.f_46428_, worldDir, WORLD_SEED);
        if (!load()) {
            createTestWorld();
        }
        addPlayer("Dev", 4, 0.5, 64.0, 0.5, 0.0F, 0.0F);
    }

    /** Flat test world of jobs.md: grass floor, stone wall, water pool (on a dirt bed). */
    private void createTestWorld() {
        for (int cx = -2; cx <= 1; cx++) {
            for (int cz = -2; cz <= 1; cz++) {
                overworld.loadChunk(cx, cz);
            }
        }
        // Flags 18: client sync without neighbour shape updates, like generated terrain.
        fill(-32, 63, -32, 31, 63, 31, state("grass_block"));
        fill(-4, 64, 8, 4, 67, 8, state("stone"));
        fill(-8, 61, -2, -5, 61, 2, state("dirt"));
        fill(-8, 62, -2, -5, 63, 2, state("water"));
    }

    private void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    overworld.setBlock(new BlockPos(x, y, z), state, 18, 0);
                }
            }
        }
    }

    private static BlockState state(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", id)).m_49966_();
    }

    /** Loads level.dat and the blocks file; false if there is no saved world. */
    private boolean load() {
        try {
            CompoundTag data = NbtIo.read(worldDir.resolve("level.dat"));
            Path blocks = worldDir.resolve("blocks.dat");
            if (data == null || !Files.exists(blocks)) {
                return false;
            }
            overworld.loadLevelData(data);
            try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(blocks)))) {
                overworld.loadBlocks(in);
            }
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load world " + worldDir, e);
        }
    }

    /** Saves saved data, level.dat (time, weather) and the blocks; entities are not kept. */
    public void save() {
        try {
            overworld.m_8895_().save();
            CompoundTag data = new CompoundTag();
            overworld.saveLevelData(data);
            NbtIo.write(data, worldDir.resolve("level.dat"));
            try (DataOutputStream out = new DataOutputStream(
                    new GZIPOutputStream(Files.newOutputStream(worldDir.resolve("blocks.dat"))))) {
                overworld.saveBlocks(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save world " + worldDir, e);
        }
    }

    /** Saves, unloads the level (entities leave), then the stopped event and server config unload. */
    public void stop() {
        save();
        for (Entity entity : overworld.entities()) {
            overworld.removeEntity(entity);
        }
        players.clear();
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(overworld));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ModLoader.unloadServerConfigs();
        if (ServerLifecycleHooks.getCurrentServer() == this) {
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }

    /** One server tick, in vanilla's order for what the host models. */
    public void tickServer() {
        // Vanilla advances time and weather inside the level tick, after the START event; here
        // time goes first and weather after random ticks.
        overworld.advanceTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, overworld));
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        overworld.tickScheduled();
        overworld.tickRandom();
        overworld.tickWeather();
        overworld.tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, overworld));
    }

    /** isSameThread. */
    public boolean m_18695_() {
        return Thread.currentThread() == thread;
    }

    /** Queues the task for the server thread; it runs at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        // Always queued, even from the server thread, where vanilla runs the task at once.
        tasks.add(task);
    }

    /** Runs a typed command line (leading '/' optional) as the source. */
    public int runCommand(String line, CommandSourceStack source) {
        return commands.performPrefixedCommand(source, line);
    }

    /** The console: at the world spawn's corner, op level 4, no entity, feedback on stdout. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(message -> System.out.println(message.getString()),
                Vec3.m_82528_(SPAWN), new Vec2(0.0F, 0.0F), overworld, 4, "Server",
                Component.m_237113_("Server"), this, null);
    }

    /** A player joins the overworld at a position and is sent the chunks in view. */
    public ServerPlayer addPlayer(String name, int permissionLevel, double x, double y, double z, float yaw, float pitch) {
        ServerPlayer player = new ServerPlayer(this, overworld, name, permissionLevel);
        player.moveTo(x, y, z, yaw, pitch);
        players.add(player);
        overworld.addPlayer(player);
        return player;
    }

    /** The player logs out: it leaves the level. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        overworld.removeEntity(player);
    }

    public List<ServerPlayer> getPlayerList() {
        return players;
    }

    /** overworld. */
    public ServerLevel m_129783_() {
        return overworld;
    }

    public Path worldDir() {
        return worldDir;
    }
}
