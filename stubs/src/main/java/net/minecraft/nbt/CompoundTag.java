// Stand-in for Minecraft 1.20.1's CompoundTag (named NBT values), written for this mod's calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte m_7060_() { return 10; }

    /** putByte, putInt, putLong, putFloat, putString */
    public void m_128344_(String key, byte v) { tags.put(key, new ValueTag(v)); }

    public void m_128405_(String key, int v) { tags.put(key, new ValueTag(v)); }

    public void m_128356_(String key, long v) { tags.put(key, new ValueTag(v)); }

    public void m_128350_(String key, float v) { tags.put(key, new ValueTag(v)); }

    public void m_128359_(String key, String v) { tags.put(key, new ValueTag(v)); }

    /** put: returns the previous value. */
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    // Numeric getters give 0 for a missing or non-numeric key and convert between number types.
    private Number number(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof Number n ? n : 0;
    }

    /** getByte, getInt, getLong, getFloat */
    public byte m_128445_(String key) { return number(key).byteValue(); }

    public int m_128451_(String key) { return number(key).intValue(); }

    public long m_128454_(String key) { return number(key).longValue(); }

    public float m_128457_(String key) { return number(key).floatValue(); }

    /** getString: "" if absent or not a string. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof String s ? s : "";
    }

    /** getList(key, element type): the stored list, or an empty one if absent or of another element type. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * This prints the map form, {key=1}, not the SNBT text vanilla prints, {key:1b}.
     */
    @Override
    public String toString() { return tags.toString(); }
}
