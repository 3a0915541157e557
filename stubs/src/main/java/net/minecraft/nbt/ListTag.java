// Stand-in for Minecraft 1.20.1's ListTag (a list of NBT elements of one type), written for this mod's calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte m_7060_() { return 9; }

    /** The element type id, 0 while empty. */
    byte elementType() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }

    @Override
    public Tag get(int i) { return list.get(i); }

    /** getInt: 0 when the element is not an int. */
    public int m_128763_(int i) { return list.get(i) instanceof ValueTag v && v.value() instanceof Integer n ? n : 0; }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag set(int i, Tag tag) {
        check(tag, list.size() == 1);
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        check(tag, list.isEmpty());
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) { return list.remove(i); }

    // Like vanilla, a list holds a single element type.
    private void check(Tag tag, boolean anyType) {
        if (!anyType && tag.m_7060_() != elementType()) {
            throw new UnsupportedOperationException("Tag of type " + tag.m_7060_() + " in a list of type " + elementType());
        }
    }
}
