// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (a ByteBuf wrapper with Minecraft's codecs), written for this mod's calls.
package net.minecraft.network;

import io.netty.buffer.*;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;
import io.netty.util.*;
import java.io.*;
import java.nio.*;
import java.nio.channels.*;
import java.nio.charset.*;

// order() is deprecated in netty but still abstract, so it must be delegated.
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends ByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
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

    /** readVarLong: at most 10 bytes. */
    public long m_130258_() {
        long value = 0;
        int count = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 0x7F) << count++ * 7;
            if (count > 10) {
                throw new DecoderException("VarLong too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeVarLong */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & -128L) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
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

    /** writeUtf: VarInt byte length, then UTF-8 bytes. */
    public FriendlyByteBuf m_130070_(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (text.length() > MAX_STRING_LENGTH) {
            throw new EncoderException("String too big (was " + text.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf: rejects lengths a valid writer could not produce. */
    public String m_130277_() {
        int length = m_130242_();
        if (length < 0 || length > MAX_STRING_LENGTH * 3 || length > readableBytes()) {
            throw new DecoderException("Bad string length " + length);
        }
        byte[] bytes = new byte[length];
        readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > MAX_STRING_LENGTH) {
            throw new DecoderException("String too long: " + text.length());
        }
        return text;
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        ResourceLocation id = ResourceLocation.m_135820_(m_130277_());
        if (id == null) {
            throw new DecoderException("Invalid resource location");
        }
        return id;
    }

    public interface Writer<T> extends BiConsumer<FriendlyByteBuf, T> {
    }

    public interface Reader<T> extends Function<FriendlyByteBuf, T> {
    }

    // Plain ByteBuf calls go to the wrapped buffer; calls that return that buffer return this wrapper.
    private ByteBuf self(ByteBuf result) {
        return result == source ? this : result;
    }

    @Override public ByteBufAllocator alloc() { return source.alloc(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public byte[] array() { return source.array(); }
    @Override public ByteBuf asReadOnly() { return self(source.asReadOnly()); }
    @Override public int bytesBefore(byte a) { return source.bytesBefore(a); }
    @Override public int bytesBefore(int a, byte b) { return source.bytesBefore(a, b); }
    @Override public int bytesBefore(int a, int b, byte c) { return source.bytesBefore(a, b, c); }
    @Override public int capacity() { return source.capacity(); }
    @Override public ByteBuf capacity(int a) { return self(source.capacity(a)); }
    @Override public ByteBuf clear() { return self(source.clear()); }
    @Override public int compareTo(ByteBuf a) { return source.compareTo(a); }
    @Override public ByteBuf copy() { return self(source.copy()); }
    @Override public ByteBuf copy(int a, int b) { return self(source.copy(a, b)); }
    @Override public ByteBuf discardReadBytes() { return self(source.discardReadBytes()); }
    @Override public ByteBuf discardSomeReadBytes() { return self(source.discardSomeReadBytes()); }
    @Override public ByteBuf duplicate() { return self(source.duplicate()); }
    @Override public int ensureWritable(int a, boolean b) { return source.ensureWritable(a, b); }
    @Override public ByteBuf ensureWritable(int a) { return self(source.ensureWritable(a)); }
    @Override public boolean equals(Object a) { return source.equals(a); }
    @Override public int forEachByteDesc(int a, int b, ByteProcessor c) { return source.forEachByteDesc(a, b, c); }
    @Override public int forEachByteDesc(ByteProcessor a) { return source.forEachByteDesc(a); }
    @Override public int forEachByte(int a, int b, ByteProcessor c) { return source.forEachByte(a, b, c); }
    @Override public int forEachByte(ByteProcessor a) { return source.forEachByte(a); }
    @Override public boolean getBoolean(int a) { return source.getBoolean(a); }
    @Override public byte getByte(int a) { return source.getByte(a); }
    @Override public ByteBuf getBytes(int a, byte[] b, int c, int d) { return self(source.getBytes(a, b, c, d)); }
    @Override public ByteBuf getBytes(int a, byte[] b) { return self(source.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c, int d) { return self(source.getBytes(a, b, c, d)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c) { return self(source.getBytes(a, b, c)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b) { return self(source.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, OutputStream b, int c) throws IOException { return self(source.getBytes(a, b, c)); }
    @Override public ByteBuf getBytes(int a, ByteBuffer b) { return self(source.getBytes(a, b)); }
    @Override public int getBytes(int a, FileChannel b, long c, int d) throws IOException { return source.getBytes(a, b, c, d); }
    @Override public int getBytes(int a, GatheringByteChannel b, int c) throws IOException { return source.getBytes(a, b, c); }
    @Override public CharSequence getCharSequence(int a, int b, Charset c) { return source.getCharSequence(a, b, c); }
    @Override public char getChar(int a) { return source.getChar(a); }
    @Override public double getDouble(int a) { return source.getDouble(a); }
    @Override public float getFloat(int a) { return source.getFloat(a); }
    @Override public int getIntLE(int a) { return source.getIntLE(a); }
    @Override public int getInt(int a) { return source.getInt(a); }
    @Override public long getLongLE(int a) { return source.getLongLE(a); }
    @Override public long getLong(int a) { return source.getLong(a); }
    @Override public int getMediumLE(int a) { return source.getMediumLE(a); }
    @Override public int getMedium(int a) { return source.getMedium(a); }
    @Override public short getShortLE(int a) { return source.getShortLE(a); }
    @Override public short getShort(int a) { return source.getShort(a); }
    @Override public short getUnsignedByte(int a) { return source.getUnsignedByte(a); }
    @Override public long getUnsignedIntLE(int a) { return source.getUnsignedIntLE(a); }
    @Override public long getUnsignedInt(int a) { return source.getUnsignedInt(a); }
    @Override public int getUnsignedMediumLE(int a) { return source.getUnsignedMediumLE(a); }
    @Override public int getUnsignedMedium(int a) { return source.getUnsignedMedium(a); }
    @Override public int getUnsignedShortLE(int a) { return source.getUnsignedShortLE(a); }
    @Override public int getUnsignedShort(int a) { return source.getUnsignedShort(a); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public int indexOf(int a, int b, byte c) { return source.indexOf(a, b, c); }
    @Override public ByteBuffer internalNioBuffer(int a, int b) { return source.internalNioBuffer(a, b); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int a) { return source.isReadable(a); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int a) { return source.isWritable(a); }
    @Override public ByteBuf markReaderIndex() { return self(source.markReaderIndex()); }
    @Override public ByteBuf markWriterIndex() { return self(source.markWriterIndex()); }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public ByteBuffer nioBuffer(int a, int b) { return source.nioBuffer(a, b); }
    @Override public ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public ByteBuffer[] nioBuffers(int a, int b) { return source.nioBuffers(a, b); }
    @Override public ByteOrder order() { return source.order(); }
    @Override public ByteBuf order(ByteOrder a) { return self(source.order(a)); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public ByteBuf readBytes(byte[] a, int b, int c) { return self(source.readBytes(a, b, c)); }
    @Override public ByteBuf readBytes(byte[] a) { return self(source.readBytes(a)); }
    @Override public ByteBuf readBytes(ByteBuf a, int b, int c) { return self(source.readBytes(a, b, c)); }
    @Override public ByteBuf readBytes(ByteBuf a, int b) { return self(source.readBytes(a, b)); }
    @Override public ByteBuf readBytes(ByteBuf a) { return self(source.readBytes(a)); }
    @Override public ByteBuf readBytes(OutputStream a, int b) throws IOException { return self(source.readBytes(a, b)); }
    @Override public ByteBuf readBytes(ByteBuffer a) { return self(source.readBytes(a)); }
    @Override public int readBytes(FileChannel a, long b, int c) throws IOException { return source.readBytes(a, b, c); }
    @Override public ByteBuf readBytes(int a) { return self(source.readBytes(a)); }
    @Override public int readBytes(GatheringByteChannel a, int b) throws IOException { return source.readBytes(a, b); }
    @Override public CharSequence readCharSequence(int a, Charset b) { return source.readCharSequence(a, b); }
    @Override public char readChar() { return source.readChar(); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public ByteBuf readRetainedSlice(int a) { return self(source.readRetainedSlice(a)); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public short readShort() { return source.readShort(); }
    @Override public ByteBuf readSlice(int a) { return self(source.readSlice(a)); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public ByteBuf readerIndex(int a) { return self(source.readerIndex(a)); }
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int a) { return source.release(a); }
    @Override public ByteBuf resetReaderIndex() { return self(source.resetReaderIndex()); }
    @Override public ByteBuf resetWriterIndex() { return self(source.resetWriterIndex()); }
    @Override public ByteBuf retain() { return self(source.retain()); }
    @Override public ByteBuf retain(int a) { return self(source.retain(a)); }
    @Override public ByteBuf retainedDuplicate() { return self(source.retainedDuplicate()); }
    @Override public ByteBuf retainedSlice() { return self(source.retainedSlice()); }
    @Override public ByteBuf retainedSlice(int a, int b) { return self(source.retainedSlice(a, b)); }
    @Override public ByteBuf setBoolean(int a, boolean b) { return self(source.setBoolean(a, b)); }
    @Override public ByteBuf setByte(int a, int b) { return self(source.setByte(a, b)); }
    @Override public ByteBuf setBytes(int a, byte[] b, int c, int d) { return self(source.setBytes(a, b, c, d)); }
    @Override public ByteBuf setBytes(int a, byte[] b) { return self(source.setBytes(a, b)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c, int d) { return self(source.setBytes(a, b, c, d)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c) { return self(source.setBytes(a, b, c)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b) { return self(source.setBytes(a, b)); }
    @Override public int setBytes(int a, InputStream b, int c) throws IOException { return source.setBytes(a, b, c); }
    @Override public ByteBuf setBytes(int a, ByteBuffer b) { return self(source.setBytes(a, b)); }
    @Override public int setBytes(int a, FileChannel b, long c, int d) throws IOException { return source.setBytes(a, b, c, d); }
    @Override public int setBytes(int a, ScatteringByteChannel b, int c) throws IOException { return source.setBytes(a, b, c); }
    @Override public int setCharSequence(int a, CharSequence b, Charset c) { return source.setCharSequence(a, b, c); }
    @Override public ByteBuf setChar(int a, int b) { return self(source.setChar(a, b)); }
    @Override public ByteBuf setDouble(int a, double b) { return self(source.setDouble(a, b)); }
    @Override public ByteBuf setFloat(int a, float b) { return self(source.setFloat(a, b)); }
    @Override public ByteBuf setIndex(int a, int b) { return self(source.setIndex(a, b)); }
    @Override public ByteBuf setIntLE(int a, int b) { return self(source.setIntLE(a, b)); }
    @Override public ByteBuf setInt(int a, int b) { return self(source.setInt(a, b)); }
    @Override public ByteBuf setLongLE(int a, long b) { return self(source.setLongLE(a, b)); }
    @Override public ByteBuf setLong(int a, long b) { return self(source.setLong(a, b)); }
    @Override public ByteBuf setMediumLE(int a, int b) { return self(source.setMediumLE(a, b)); }
    @Override public ByteBuf setMedium(int a, int b) { return self(source.setMedium(a, b)); }
    @Override public ByteBuf setShortLE(int a, int b) { return self(source.setShortLE(a, b)); }
    @Override public ByteBuf setShort(int a, int b) { return self(source.setShort(a, b)); }
    @Override public ByteBuf setZero(int a, int b) { return self(source.setZero(a, b)); }
    @Override public ByteBuf skipBytes(int a) { return self(source.skipBytes(a)); }
    @Override public ByteBuf slice() { return self(source.slice()); }
    @Override public ByteBuf slice(int a, int b) { return self(source.slice(a, b)); }
    @Override public String toString() { return source.toString(); }
    @Override public String toString(Charset a) { return source.toString(a); }
    @Override public String toString(int a, int b, Charset c) { return source.toString(a, b, c); }
    @Override public ByteBuf touch() { return self(source.touch()); }
    @Override public ByteBuf touch(Object a) { return self(source.touch(a)); }
    @Override public ByteBuf unwrap() { return self(source.unwrap()); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public ByteBuf writeBoolean(boolean a) { return self(source.writeBoolean(a)); }
    @Override public ByteBuf writeByte(int a) { return self(source.writeByte(a)); }
    @Override public ByteBuf writeBytes(byte[] a, int b, int c) { return self(source.writeBytes(a, b, c)); }
    @Override public ByteBuf writeBytes(byte[] a) { return self(source.writeBytes(a)); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b, int c) { return self(source.writeBytes(a, b, c)); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b) { return self(source.writeBytes(a, b)); }
    @Override public ByteBuf writeBytes(ByteBuf a) { return self(source.writeBytes(a)); }
    @Override public int writeBytes(InputStream a, int b) throws IOException { return source.writeBytes(a, b); }
    @Override public ByteBuf writeBytes(ByteBuffer a) { return self(source.writeBytes(a)); }
    @Override public int writeBytes(FileChannel a, long b, int c) throws IOException { return source.writeBytes(a, b, c); }
    @Override public int writeBytes(ScatteringByteChannel a, int b) throws IOException { return source.writeBytes(a, b); }
    @Override public int writeCharSequence(CharSequence a, Charset b) { return source.writeCharSequence(a, b); }
    @Override public ByteBuf writeChar(int a) { return self(source.writeChar(a)); }
    @Override public ByteBuf writeDouble(double a) { return self(source.writeDouble(a)); }
    @Override public ByteBuf writeFloat(float a) { return self(source.writeFloat(a)); }
    @Override public ByteBuf writeIntLE(int a) { return self(source.writeIntLE(a)); }
    @Override public ByteBuf writeInt(int a) { return self(source.writeInt(a)); }
    @Override public ByteBuf writeLongLE(long a) { return self(source.writeLongLE(a)); }
    @Override public ByteBuf writeLong(long a) { return self(source.writeLong(a)); }
    @Override public ByteBuf writeMediumLE(int a) { return self(source.writeMediumLE(a)); }
    @Override public ByteBuf writeMedium(int a) { return self(source.writeMedium(a)); }
    @Override public ByteBuf writeShortLE(int a) { return self(source.writeShortLE(a)); }
    @Override public ByteBuf writeShort(int a) { return self(source.writeShort(a)); }
    @Override public ByteBuf writeZero(int a) { return self(source.writeZero(a)); }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public ByteBuf writerIndex(int a) { return self(source.writerIndex(a)); }
}
