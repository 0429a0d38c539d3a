package com.mellarel.security.libtlv;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Builds and reads TLV trees: a 2-byte tag and a 2-byte length, both little-endian, then the
 * value. A subclass says which tags are composite (their value is a run of child nodes) and which
 * tag a raw value stands for.
 */
public abstract class TlvCodec<T extends TlvTag> {

    public abstract boolean isComposite(short tag);

    public abstract T tag(short tag);

    public void printValue(short tag, byte[] value, StringBuilder out, int indent) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format(Locale.US, "%02X", b));
        }
        out.append(String.format(Locale.US, "%slength=%d, bytes=%s\n", stringRepeating(' ', indent), value.length, hex));
    }

    public static String stringRepeating(char c, int count) {
        char[] chars = new char[Math.max(count, 0)];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    public TlvNode<T> create(T tag, List<TlvNode<T>> children) {
        List<TlvNode<T>> copy = TlvNode.list();
        copy.addAll(children);
        return new TlvNode<>(this, tag.getRawValue(), null, copy);
    }

    public TlvNode<T> create(T tag, byte[] data) {
        return new TlvNode<>(this, tag.getRawValue(), data == null ? new byte[0] : data.clone(), null);
    }

    @SafeVarargs
    public final TlvNode<T> create(T tag, TlvNode<T>... children) {
        return create(tag, Arrays.asList(children));
    }

    /**
     * Parses the first node of the data, or returns null when the data is not a well-formed node.
     */
    public TlvNode<T> parse(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        return parseNode(data, 0, data.length);
    }

    private TlvNode<T> parseNode(byte[] data, int offset, int end) {
        if (end - offset < 4) {
            return null;
        }
        short rawTag = ByteReader.readShort(data, offset);
        int length = ByteReader.unsignedShort(ByteReader.readShort(data, offset + 2));
        int start = offset + 4;
        if (start + length > end) {
            return null;
        }
        if (!isComposite(rawTag)) {
            return new TlvNode<>(this, rawTag, Arrays.copyOfRange(data, start, start + length), null);
        }
        List<TlvNode<T>> children = TlvNode.list();
        int position = start;
        while (position < start + length) {
            TlvNode<T> child = parseNode(data, position, start + length);
            if (child == null) {
                return null;
            }
            children.add(child);
            position += 4 + child.getLength();
        }
        return new TlvNode<>(this, rawTag, null, children);
    }

    byte[] encodeChildren(List<TlvNode<T>> children) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvNode<T> child : children) {
            byte[] bytes = child.toBytes();
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }
}
