// Host-side NBT scalar (byte, int, long, float or string) behind CompoundTag's typed put/get; stands in for vanilla's ByteTag, IntTag, etc.
package net.minecraft.nbt;

record ValueTag(Object value) implements Tag {
    @Override
    public byte m_7060_() {
        return value instanceof Byte ? 1 : value instanceof Integer ? 3 : value instanceof Long ? 4
                : value instanceof Float ? 5 : (byte) 8;
    }

    @Override
    public String toString() {
        // Numbers print bare, while vanilla adds a suffix such as 1b.
        return value instanceof String ? '"' + (String) value + '"' : String.valueOf(value);
    }
}
