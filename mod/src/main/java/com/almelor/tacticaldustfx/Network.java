/*
 * Defines a Forge SimpleChannel that carries four server-to-client messages: impacts, hole lists,
 * hole removals and shots. Server code calls the static senders. Each sender picks a
 * PacketDistributor target (chunk trackers, one player, a whole dimension, or an entity's trackers
 * plus itself) and hands a record to the channel. Each record writes its fields in a fixed order,
 * and its static read consumes them in that same order. On arrival, the handler runs on the main
 * thread and forwards the decoded record to ClientFx. register must run before any send so the
 * channel knows each message's id and codec.
 */
package com.almelor.tacticaldustfx;

import com.almelor.tacticaldustfx.client.ClientFx;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.Nullable;

/**
 * Server→client messages only: impacts, hole sync and removal, and shots.
 */
public final class Network {

    /**
     * The supplier and both equals checks use this string, so a peer reporting any other version
     * is refused; the wire layout of the records below and this value belong together.
     */
    private static final String PROTOCOL = "3";
    /**
     * Upper bound on list counts read from the wire, checked before any list is allocated.
     */
    private static final int MAX_LIST = 4096;
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            TacticalDustFX.id("main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private Network() {
    }

    static void register() {
        // Ids are handed out 0, 1, 2, 3 in call order and identify the message type on the wire,
        // so reordering these calls changes which codec decodes which id.
        int id = 0;
        message(id++, ImpactMsg.class, ImpactMsg::write, ImpactMsg::read);
        message(id++, HolesMsg.class, HolesMsg::write, HolesMsg::read);
        message(id++, RemoveMsg.class, RemoveMsg::write, RemoveMsg::read);
        message(id++, ShotMsg.class, ShotMsg::write, ShotMsg::read);
    }

    // ===== senders =====

    /** Broadcast to all players tracking the block's chunk. */
    static void sendImpact(ServerLevel level, Impact impact, @Nullable Impact.Hole hole) {
        // The target is the chunk holding the impacted block, so only players with that chunk
        // loaded receive it.
        CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(impact.blockPos())),
                new ImpactMsg(impact, hole));
    }

    /** Send one chunk's holes to a single player. */
    static void sendHoles(ServerPlayer player, ChunkPos chunk, List<Impact.Hole> holes) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HolesMsg(chunk, holes));
    }

    /** Removed holes, sent to players tracking the chunk of the first position. */
    static void sendRemovedHoles(ServerLevel level, List<BlockPos> positions) {
        // positions must be non-empty, since get(0) on an empty list throws before anything is
        // sent.
        CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(positions.get(0))),
                new RemoveMsg(false, positions));
    }

    /** Clears all holes for every player in the dimension. */
    static void sendClearHoles(ServerLevel level) {
        // The all flag carries the meaning here, so the position list is empty.
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), new RemoveMsg(true, List.of()));
    }

    /** Shot report, sent to the shooter and everyone tracking it. */
    static void sendShot(LivingEntity shooter, Weapon weapon) {
        // The shooter is sent as its numeric entity id, which the receiving side resolves in its
        // own world.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> shooter),
                new ShotMsg(shooter.m_19879_(), weapon));
    }

    private static <T> void message(int id, Class<T> type, BiConsumer<T, FriendlyByteBuf> encode,
            Function<FriendlyByteBuf, T> decode) {
        // Every message is registered as play-to-client, and all of them share one main-thread
        // handler.
        CHANNEL.messageBuilder(type, id, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(encode).decoder(decode)
                .consumerMainThread(Network::handle).add();
    }

    /** Dedicated servers lack client classes — only touch them when client-side. */
    private static void handle(Object msg, Supplier<NetworkEvent.Context> ctx) {
        // The check keeps ClientFx from being referenced on a dedicated server, where the
        // client-only classes it uses are absent.
        if (FMLEnvironment.dist.isClient()) {
            ClientFx.onMessage(msg);
        }
    }

    private static int checkedSize(FriendlyByteBuf buf) {
        // Reads the variable-length count written by the matching writer.
        int size = buf.m_130242_();
        // A negative or oversized count, such as 5000, throws before the ArrayList constructor can
        // reserve capacity for it.
        if (size < 0 || size > MAX_LIST) {
            throw new DecoderException("List too large: " + size);
        }
        return size;
    }

    // ===== messages =====

    public record ImpactMsg(Impact impact, @Nullable Impact.Hole hole) {

        void write(FriendlyByteBuf buf) {
            impact.write(buf);
            // The hole may be null. It is written through the nullable helper, and read back
            // through its matching reader, so an impact without a hole arrives with a null hole.
            buf.m_236821_(hole, (b, h) -> h.write(b));
        }

        static ImpactMsg read(FriendlyByteBuf buf) {
            return new ImpactMsg(Impact.read(buf), buf.m_236868_(Impact.Hole::read));
        }
    }

    public record HolesMsg(ChunkPos chunk, List<Impact.Hole> holes) {

        void write(FriendlyByteBuf buf) {
            // The chunk travels as its packed long form, which the ChunkPos long constructor in
            // read unpacks.
            buf.writeLong(chunk.m_45588_());
            // The count precedes the elements so read can size its list and loop exactly that many
            // times.
            buf.m_130130_(holes.size());
            holes.forEach(h -> h.write(buf));
        }

        static HolesMsg read(FriendlyByteBuf buf) {
            ChunkPos chunk = new ChunkPos(buf.readLong());
            int size = checkedSize(buf);
            List<Impact.Hole> holes = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                holes.add(Impact.Hole.read(buf));
            }
            return new HolesMsg(chunk, holes);
        }
    }

    public record RemoveMsg(boolean all, List<BlockPos> positions) {

        void write(FriendlyByteBuf buf) {
            // With all set, the receiver gets an empty position list (see sendClearHoles);
            // otherwise the list names individual holes.
            buf.writeBoolean(all);
            buf.m_130130_(positions.size());
            positions.forEach(buf::m_130064_);
        }

        static RemoveMsg read(FriendlyByteBuf buf) {
            boolean all = buf.readBoolean();
            int size = checkedSize(buf);
            List<BlockPos> positions = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                positions.add(buf.m_130135_());
            }
            return new RemoveMsg(all, positions);
        }
    }

    public record ShotMsg(int shooterId, Weapon weapon) {

        void write(FriendlyByteBuf buf) {
            // The entity id goes out as a variable-length int, the weapon as a single byte holding
            // its ordinal.
            buf.m_130130_(shooterId);
            buf.writeByte(weapon.ordinal());
        }

        static ShotMsg read(FriendlyByteBuf buf) {
            // Weapon.byId maps the byte back, so reordering Weapon constants changes what an
            // existing byte means.
            return new ShotMsg(buf.m_130242_(), Weapon.byId(buf.readByte()));
        }
    }
}
