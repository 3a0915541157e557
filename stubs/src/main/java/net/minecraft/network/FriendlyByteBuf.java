// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (a ByteBuf with Minecraft's codecs), written for this mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import io.netty.handler.codec.DecoderException;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import org.jetbrains.annotations.Nullable;

/** A heap buffer with Minecraft's codecs; the host builds it from the bytes of another buffer. */
public class FriendlyByteBuf extends UnpooledHeapByteBuf {

    public FriendlyByteBuf(ByteBuf source) {
        // This copies the readable bytes, so reads here leave the source's reader index unchanged
        // and writes never reach the source; vanilla's buffer wraps the source instead.
        super(UnpooledByteBufAllocator.DEFAULT, source.readableBytes(), Integer.MAX_VALUE);
        writeBytes(source, source.readerIndex(), source.readableBytes());
    }

    /** readVarInt: 7 bits per byte, low groups first, at most 5 bytes. */
    public int m_130242_() {
        int value = 0, count = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << count++ * 7;
            if (count > 5) {
                throw new DecoderException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** writeBlockPos: the packed long. */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }

    /** writeNullable: a presence flag, then the value. */
    public <T> void m_236821_(@Nullable T value, Writer<T> writer) {
        writeBoolean(value != null);
        if (value != null) {
            writer.accept(this, value);
        }
    }

    /** readNullable */
    @Nullable
    public <T> T m_236868_(Reader<T> reader) {
        return readBoolean() ? reader.apply(this) : null;
    }

    public interface Writer<T> extends BiConsumer<FriendlyByteBuf, T> {
    }

    public interface Reader<T> extends Function<FriendlyByteBuf, T> {
    }
}
