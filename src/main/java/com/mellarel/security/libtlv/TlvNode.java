/*
 * Holds one TLV node, built or parsed through TlvCodec, which also maps raw tags, encodes children
 * and prints leaf values. Which of the value and the children is non-null marks a node as leaf,
 * composite or empty. Each read of the value re-encodes a composite node's children. toBytes adds
 * the 4-byte header with ByteReader.
 */
package com.mellarel.security.libtlv;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One node of a TLV tree: a leaf holds value bytes, a composite node holds children. A lookup
 * that finds nothing returns an empty node (isEmpty() true, every getter null), so chained reads
 * such as findChild(a).getValueBytes() need no null checks.
 */
public class TlvNode<T extends TlvTag> {
    private final TlvCodec<T> mCodec;
    private final short mRawTag;
    /**
     * Null for composite and empty nodes; getValueBytes hands out copies, never this array.
     */
    private final byte[] mValue;
    /**
     * Null for leaves and empty nodes; the list is stored as given, and TlvCodec passes a new
     * list.
     */
    private final List<TlvNode<T>> mChildren;

    TlvNode(TlvCodec<T> codec, short rawTag, byte[] value, List<TlvNode<T>> children) {
        mCodec = codec;
        mRawTag = rawTag;
        mValue = value;
        mChildren = children;
    }

    static <T extends TlvTag> TlvNode<T> empty(TlvCodec<T> codec) {
        return new TlvNode<>(codec, (short) 0, null, null);
    }

    public boolean isEmpty() {
        return mValue == null && mChildren == null;
    }

    public T getTag() {
        return isEmpty() ? null : mCodec.tag(mRawTag);
    }

    public short getRawTag() {
        return mRawTag;
    }

    public List<TlvNode<T>> getChildren() {
        return mChildren == null ? null : Collections.unmodifiableList(mChildren);
    }

    /**
     * The first node below this one (depth first) that has the tag, or an empty node.
     */
    public TlvNode<T> findChild(T tag) {
        if (mChildren != null) {
            for (TlvNode<T> child : mChildren) {
                // Direct children are checked before any grandchild, then each child's subtree in
                // order, so a matching child wins over a deeper match under an earlier sibling.
                if (child.mRawTag == tag.getRawValue() && !child.isEmpty()) {
                    return child;
                }
            }
            for (TlvNode<T> child : mChildren) {
                TlvNode<T> found = child.findChild(tag);
                if (!found.isEmpty()) {
                    return found;
                }
            }
        }
        // A leaf, or no match anywhere below, yields a new empty node with this codec.
        return empty(mCodec);
    }

    /**
     * The value bytes of a leaf, or the encoded children of a composite node.
     */
    public byte[] getValueBytes() {
        if (mValue != null) {
            return mValue.clone();
        }
        if (mChildren != null) {
            // A composite's bytes are rebuilt from its children on every call, so getLength and
            // each typed getter pay for a full encode.
            return mCodec.encodeChildren(mChildren);
        }
        return null;
    }

    public int getLength() {
        byte[] value = getValueBytes();
        return value == null ? 0 : value.length;
    }

    public String getString() {
        byte[] value = getValueBytes();
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public Byte getByte(int offset) {
        byte[] value = getValueBytes();
        return value == null || value.length < offset + 1 ? null : value[offset];
    }

    public Short getShort(int offset) {
        byte[] value = getValueBytes();
        // The value needs offset + 2 bytes: a 3-byte value has a short at offset 1, but offset 2
        // returns null.
        return value == null || value.length < offset + 2 ? null : ByteReader.readShort(value, offset);
    }

    public Integer getInt(int offset) {
        byte[] value = getValueBytes();
        return value == null || value.length < offset + 4 ? null : ByteReader.readInt(value, offset);
    }

    public byte[] toBytes() {
        if (isEmpty()) {
            return new byte[0];
        }
        byte[] value = getValueBytes();
        byte[] out = new byte[4 + value.length];
        ByteReader.writeShort(out, 0, mRawTag);
        // writeShort keeps the low 16 bits of the length, the 2-byte length field that TlvCodec
        // parses.
        ByteReader.writeShort(out, 2, value.length);
        System.arraycopy(value, 0, out, 4, value.length);
        return out;
    }

    void print(StringBuilder out, int indent) {
        T tag = getTag();
        // Masking with 0xffff stops a negative short from being sign-extended, so the raw tag
        // (short) 0x8001 prints as 0x8001.
        out.append(TlvCodec.stringRepeating(' ', indent))
                .append(tag != null ? tag.toString() : String.format("0x%04X", mRawTag & 0xffff))
                .append('\n');
        if (mChildren != null) {
            for (TlvNode<T> child : mChildren) {
                child.print(out, indent + 2);
            }
        } else if (mValue != null) {
            mCodec.printValue(mRawTag, mValue, out, indent + 2);
        }
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        print(out, 0);
        return out.toString();
    }

    static <T extends TlvTag> List<TlvNode<T>> list() {
        return new ArrayList<>();
    }
}
