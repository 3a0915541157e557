// Stand-in for Minecraft 1.20.1's BlockParticleOption (with Forge's source position), written for this mod's calls.
package net.minecraft.core.particles;

import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

/** Particle options carrying a block state (block-break style particles). */
public class BlockParticleOption implements ParticleOptions {
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK =
            new DynamicCommandExceptionType(text -> Component.m_237113_("Unknown block type '" + text + "'"));

    /** DESERIALIZER: command form " ns:block[props]", network form the state id as a var-int */
    @Deprecated
    public static final Deserializer<BlockParticleOption> f_123624_ = new Deserializer<>() {
        @Override
        public BlockParticleOption m_5739_(ParticleType<BlockParticleOption> type, StringReader reader)
                throws CommandSyntaxException {
            reader.expect(' ');
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            // The block text runs to the next space and is parsed whole by BlockState.parse.
            // Minecraft reads it with its block state parser, so here any bad text gives only this
            // unknown-block error.
            String text = reader.getString().substring(start, reader.getCursor());
            BlockState state = BlockState.parse(text);
            if (state == null) {
                reader.setCursor(start);
                throw UNKNOWN_BLOCK.createWithContext(reader, text);
            }
            return new BlockParticleOption(type, state);
        }

        @Override
        public BlockParticleOption m_6507_(ParticleType<BlockParticleOption> type, FriendlyByteBuf buf) {
            return new BlockParticleOption(type, Block.m_49803_(buf.m_130242_()));
        }
    };

    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;
    @Nullable
    private BlockPos pos;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    /** codec(type): the state as its command string; decoded options carry the given type. */
    public static Codec<BlockParticleOption> m_123634_(ParticleType<BlockParticleOption> type) {
        // This encodes the options as one command-form string. Minecraft's codec instead maps
        // through BlockState.CODEC, which encodes a Name and Properties object.
        return Codec.of(options -> new JsonPrimitive(options.state.asString()), json -> {
            BlockState state = BlockState.parse(json.getAsString());
            if (state == null) {
                throw new IllegalArgumentException("Unknown block state " + json);
            }
            return new BlockParticleOption(type, state);
        });
    }

    /** Forge: records the source block position; returns this for chaining. */
    public BlockParticleOption setPos(BlockPos pos) {
        this.pos = pos;
        return this;
    }

    /** Forge: the source block position, or null. */
    @Nullable
    public BlockPos getPos() {
        return pos;
    }

    /** getState */
    public BlockState m_123642_() {
        return state;
    }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() {
        return type;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.m_130130_(Block.m_49956_(state));
    }

    @Override
    public String m_5942_() {
        return ForgeRegistries.PARTICLE_TYPES.getKey(type) + " " + state.asString();
    }
}
