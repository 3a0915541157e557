// Host-side NBT file reader/writer (binary, in the NBT layout: type id, name, payload), standing in for Minecraft's NbtIo.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import org.jetbrains.annotations.Nullable;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(10);
            out.writeUTF("");
            payload(out, tag);
        }
    }

    /** The saved compound, or null if the file does not exist. */
    @Nullable
    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            return root(in, file);
        }
    }

    /** readCompressed: a gzip-compressed file, as structure templates are stored. */
    public static CompoundTag readCompressed(InputStream stream) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return root(in, stream);
        }
    }

    private static CompoundTag root(DataInputStream in, Object source) throws IOException {
        if (in.readByte() != 10) {
            throw new IOException("Root tag must be a compound: " + source);
        }
        in.readUTF();
        return (CompoundTag) payload(in, (byte) 10);
    }

    private static void payload(DataOutput out, Tag tag) throws IOException {
        if (tag instanceof CompoundTag c) {
            for (Map.Entry<String, Tag> e : c.tags.entrySet()) {
                out.writeByte(e.getValue().m_7060_());
                out.writeUTF(e.getKey());
                payload(out, e.getValue());
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.elementType());
            out.writeInt(l.size());
            for (Tag element : l) {
                payload(out, element);
            }
        } else {
            Object v = ((ValueTag) tag).value();
            if (v instanceof Byte b) out.writeByte(b);
            else if (v instanceof Integer i) out.writeInt(i);
            else if (v instanceof Long n) out.writeLong(n);
            else if (v instanceof Float f) out.writeFloat(f);
            else out.writeUTF((String) v);
        }
    }

    private static Tag payload(DataInput in, byte type) throws IOException {
        return switch (type) {
            case 1 -> new ValueTag(in.readByte());
            case 3 -> new ValueTag(in.readInt());
            case 4 -> new ValueTag(in.readLong());
            case 5 -> new ValueTag(in.readFloat());
            case 8 -> new ValueTag(in.readUTF());
            case 9 -> {
                byte elementType = in.readByte();
                ListTag list = new ListTag();
                for (int n = in.readInt(); n > 0; n--) {
                    list.add(payload(in, elementType));
                }
                yield list;
            }
            case 10 -> {
                CompoundTag compound = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    compound.tags.put(in.readUTF(), payload(in, t));
                }
                yield compound;
            }
            // Types 2, 6, 7, 11 and 12 (short, double, and the byte, int and long array tags) end
            // in this exception here, whereas Minecraft's NbtIo reads them.
            default -> throw new IOException("Unknown tag type " + type);
        };
    }
}
