// Stand-in for Forge's SimpleChannel, written for this mod's calls; delivers in-process.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleChannel");

    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Map<Integer, Message<?>> byId = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
    }

    /** Every message here goes server to client, so the direction needs no bookkeeping. */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id);
    }

    /**
     * Encodes the message once per receiving player (discriminator byte, then the encoder). Players
     * with a client in this process get a decoded copy handed to their client thread.
     */
    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> registration = (Message<M>) byType.get(message.getClass());
        if (registration == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        for (ServerPlayer player : target.getPlayers()) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.writeByte(registration.id);
            registration.encoder.accept(message, buf);
            // Only a client in this process that accepts this channel's version gets the message.
            if (player.clientHandler != null && clientAcceptedVersions.test(version)) {
                // Forge compares versions once, in the handshake, and refuses a mismatched
                // connection; here a mismatch only skips this message for this player.
                deliver(player, new FriendlyByteBuf(buf.copy()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(ServerPlayer player, FriendlyByteBuf buf) {
        Message<M> registration = (Message<M>) byId.get((int) buf.readUnsignedByte());
        M decoded;
        try {
            decoded = registration.decoder.apply(buf);
        } catch (RuntimeException e) {
            // A real client would drop the connection on a malformed packet.
            LOGGER.error("Channel {}: client failed to decode {}", name, registration.type.getSimpleName(), e);
            return;
        }
        if (buf.readableBytes() > 0) {
            LOGGER.warn("Channel {}: {} left {} unread byte(s)", name, registration.type.getSimpleName(), buf.readableBytes());
        }
        NetworkEvent.Context context = new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT);
        player.clientHandler.accept(() -> {
            registration.consumer.accept(decoded, () -> context);
            // The packet is marked handled only after the handler finishes, while Forge's
            // consumerMainThread marks it right after queueing the work; nothing in this stub
            // reads the flag.
            context.setPacketHandled(true);
        });
    }

    private void add(Message<?> message) {
        if (message.id < 0 || message.id > 255 || byId.containsKey(message.id) || byType.containsKey(message.type)) {
            throw new IllegalArgumentException("Bad or duplicate message " + message.id + "/" + message.type.getName() + " on " + name);
        }
        byId.put(message.id, message);
        byType.put(message.type, message);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the receiver's main thread; the packet is then marked handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            // Forge treats the encoder and decoder as optional; this stub throws unless the
            // encoder, decoder and consumer are all set.
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.add(new Message<>(id, type, encoder, decoder, consumer));
        }
    }
}
