/*
 * Builds, parses, encodes and prints trees of ASN.1 tag-length-value objects. Each AsnObject holds
 * a tag and one of three kinds of value: raw content bytes (primitive), a list of child objects
 * (constructed), or nothing (the no-argument NULL form, which takes no space). parseAt reads one
 * header with readHeader, resolves the tag with parseTag and recurses into constructed contents.
 * encode sizes the whole tree through totalLength, headerLength and contentLength, then encodeTo
 * writes headers with writeHeader and copies bytes depth-first. Helpers convert OIDs, integers and
 * UTC/generalized times between bytes and Java values, and dump renders the tree as indented text.
 */
package com.mellarel.security.libasn;

import com.mellarel.security.mobileaccess.FatalError;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AsnObject {
    /**
     * Returns n copies of c; the dump uses it for indentation, and n == 0 gives an empty string.
     */
    private static String indent(char c, int n) {
        char[] indentChars = new char[n];
        Arrays.fill(indentChars, c);
        return new String(indentChars);
    }

    /**
     * Packs a tag into a single identifier byte: class bits (0x00, 0x40, 0x80 or 0xC0) ORed with
     * the tag number or universal type value, plus 0x20 when constructed. For example, a
     * constructed context tag 0 gives 0x80 | 0 | 0x20 = 0xA0. The number is ORed straight into the
     * low bits, so only the one-byte form is produced.
     */
    private static byte tagByte(AsnTag a) {
        int b;
        if (a instanceof AsnTag.UniversalTag) {
            AsnTag.UniversalTag t = (AsnTag.UniversalTag) a;
            b = TagFlags.universalClass | t.getUniversalType().getRawValue();
            b |= a.isConstructed() ? TagFlags.constructedFlag : 0;
        } else if (a instanceof AsnTag.ContextTag) {
            AsnTag.ContextTag t = (AsnTag.ContextTag) a;
            b = TagFlags.contextClass | t.getNumber();
            b |= a.isConstructed() ? TagFlags.constructedFlag : 0;
        } else if (a instanceof AsnTag.ApplicationTag) {
            AsnTag.ApplicationTag t = (AsnTag.ApplicationTag) a;
            b = TagFlags.applicationClass | t.getNumber();
            b |= a.isConstructed() ? TagFlags.constructedFlag : 0;
        } else if (a instanceof AsnTag.PrivateTag) {
            AsnTag.PrivateTag t = (AsnTag.PrivateTag) a;
            b = TagFlags.privateClass | t.getNumber();
            b |= a.isConstructed() ? TagFlags.constructedFlag : 0;
        } else {
            throw new FatalError("Unhandled asn tag type " + a.getClass());
        }

        return (byte) b;
    }

    /**
     * Writes n as big-endian groups of 7 bits, setting the 0x80 continuation bit on every byte
     * except the last. The buffer is filled from its end, lowest group first, so no reversal is
     * needed; e.g. 840 gives 0x86 0x48 (6 * 128 + 72).
     */
    private static void writeBase128(ByteArrayOutputStream outputStream, long n) {
        // Maximum 9 bytes required to encode 63 bits in this fashion
        byte[] buffer;
        buffer = new byte[9];

        int buffPos = 8;
        buffer[buffPos] = (byte) (n & 0x7F);
        // Further groups are added only while bits remain above the lowest 7, so values below 0x80
        // take a single byte.
        while (n >= 0x80) {
            n >>= 7;
            buffPos--;
            buffer[buffPos] = (byte) ((n & 0x7F) | 0x80);
        }

        int length = 9 - buffPos;
        outputStream.write(buffer, buffPos, length);
    }

    /**
     * Turns dotted OID text into OBJECT IDENTIFIER content bytes. The first two arcs share one
     * value, 40 * first + second, and every later arc is written on its own in base 128. Example:
     * "1.2.840.113549" gives 42 (0x2A), then 0x86 0x48 for 840, then 0x86 0xF7 0x0D for 113549 (6,
     * 119, 13). A non-numeric arc makes Long.valueOf throw NumberFormatException.
     */
    public static byte[] encodeOid(String oidStr) {
        ByteArrayOutputStream encodedData = new ByteArrayOutputStream();
        int tokenIdx = 0;
        long firstByteValue = 0;

        for (String token: oidStr.split("\\.")) {
            if (tokenIdx == 0) {
                // The first arc is only buffered; nothing is written until the second arc is
                // known.
                firstByteValue = 40 * Long.valueOf(token, 10);
                tokenIdx++;
            } else if (tokenIdx == 1) {
                firstByteValue = firstByteValue + Long.valueOf(token, 10);
                tokenIdx++;
                writeBase128(encodedData, firstByteValue);
            } else {
                writeBase128(encodedData, Long.valueOf(token, 10));
            }
        }

        return encodedData.toByteArray();
    }

    /**
     * Reverses encodeOid: 7-bit groups accumulate until a byte without the 0x80 bit ends an arc,
     * which is then appended in decimal. The first arc decoded is split back into two: below 40
     * means first arc 0, below 80 means 1, and anything larger means 2 with the remainder as the
     * second arc. Example: 0x2A 0x86 0x48 gives 42, so "1.2", then 6 shifted by 7 plus 72, so
     * "1.2.840". Empty input gives an empty string.
     */
    public static String decodeOid(byte[] oidBytes) {
        long buffer = 0;
        boolean firstTok = true;
        StringBuilder ret = new StringBuilder();

        int idx = 0;
        while (idx != oidBytes.length) {
            int a = oidBytes[idx] & 0xFF;
            buffer += (long) (a & 0x7F);

            if ((a & 0x80) == 0) {
                if (firstTok) {
                    if (buffer < 40) {
                        ret.append('0');
                    } else if (buffer < 80) {
                        ret.append('1');
                        buffer -= 40;
                    } else {
                        ret.append('2');
                        buffer -= 80;
                    }

                    firstTok = false;
                }

                ret.append('.');
                ret.append(buffer);
                buffer = 0;
            } else {
                // The group was added before this shift, so a continuation byte moves its bits up
                // to make room for the next group's 7 bits.
                buffer = (buffer << 7);
            }

            idx++;
        }

        return ret.toString();
    }

    public static Integer toInteger(byte[] data) {
        return decodeInteger(data, 0, data.length);
    }

    /**
     * Reads a big-endian two's-complement integer of up to 4 bytes starting at pos; it returns
     * null for longer input and 0 for length 0. Only the first byte is sign-extended, so the sign
     * comes from its top bit: FF 00 gives -1, then (-1 << 8) | 0 = -256, while 00 FF gives 255.
     */
    public static Integer decodeInteger(byte[] data, int pos, int length) {
        if (length > 4) {
            return null;
        }

        Integer val = 0;
        for (int i = 0; i < length; i++) {
            val = (i == 0) ? (int) data[pos] : (val << 8) | (data[i + pos] & 0xFF);
        }

        return val;
    }

    /**
     * The bytes are wrapped unchanged; no unused-bits byte is added in front of them.
     */
    public static AsnObject bitString(byte[] data) {
        return new AsnObject(AsnTag.UniversalTags.bitStringTag, data);
    }

    /**
     * Parses UTCTime text as YYMMDDhhmmss in UTC; characters after the twelfth, such as a trailing
     * Z, are ignored. Returns null when fewer than 12 characters are present or a field isn't
     * numeric.
     */
    public static Date parseUtcTime(byte[] data) {
        try {
            String dateStr = new String(data, StandardCharsets.US_ASCII);
            if (dateStr.length() < 12) {
                return null;
            }

            int year = Integer.parseInt(dateStr.substring(0, 2));
            int month = Integer.parseInt(dateStr.substring(2, 4));
            int day = Integer.parseInt(dateStr.substring(4, 6));
            int hour = Integer.parseInt(dateStr.substring(6, 8));
            int minute = Integer.parseInt(dateStr.substring(8, 10));
            int second = Integer.parseInt(dateStr.substring(10, 12));

            // Two-digit years 00-49 map to 2000-2049 and 50-99 map to 1950-1999, so 49 becomes
            // 2049 and 50 becomes 1950.
            if (year < 50) {
                year += 2000;
            } else {
                year += 1900;
            }

            // Calendar is lenient by default, so an out-of-range field such as month 13 rolls over
            // into the next year instead of failing.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Calendar months are zero-based
            cal.set(year, month - 1, day, hour, minute, second);
            // getInstance starts from the current time, so milliseconds must be cleared for two
            // parses of the same text to give equal Dates.
            cal.set(Calendar.MILLISECOND, 0);

            return cal.getTime();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Works like parseUtcTime but with a four-digit year, YYYYMMDDhhmmss, and needs 14 characters.
     * Fractional seconds or a zone suffix after them are ignored, and the time is always taken as
     * UTC.
     */
    public static Date parseGeneralizedTime(byte[] data) {
        try {
            String dateStr = new String(data, StandardCharsets.US_ASCII);
            if (dateStr.length() < 14) {
                return null;
            }

            int year = Integer.parseInt(dateStr.substring(0, 4));
            int month = Integer.parseInt(dateStr.substring(4, 6));
            int day = Integer.parseInt(dateStr.substring(6, 8));
            int hour = Integer.parseInt(dateStr.substring(8, 10));
            int minute = Integer.parseInt(dateStr.substring(10, 12));
            int second = Integer.parseInt(dateStr.substring(12, 14));

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Calendar months are zero-based
            cal.set(year, month - 1, day, hour, minute, second);
            cal.set(Calendar.MILLISECOND, 0);

            return cal.getTime();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Renders a date in the given zone as two-digit day/month/year with a 12-hour time and an
     * AM/PM marker. A new SimpleDateFormat is built per call, so no formatter instance is shared
     * between threads.
     */
    private static String formatDate(Date date, TimeZone tz) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy h:mm a", Locale.US);
        formatter.setTimeZone(tz);
        return formatter.format(date);
    }

    /**
     * Result of readHeader: the raw identifier byte, the content length, and headerSize, the count
     * of bytes before the contents (the tag byte, the length byte and any long-form length bytes).
     */
    private static class AsnHeader {
        final byte tagByte;
        final int length;
        final int headerSize;

        AsnHeader(byte tagByte, int length, int headerSize) {
            this.tagByte = tagByte;
            this.length = length;
            this.headerSize = headerSize;
        }
    }

    /**
     * Writes the tag byte and a definite length whose form is chosen by headerLength, which
     * callers take from headerLength() so the form matches the size calculation. A value of 2
     * means short form, one byte holding the length. Values 3 to 6 mean long form: 0x80 | n,
     * followed by n = headerLength - 2 big-endian length bytes. Example: length 300 with
     * headerLength 4 writes 0x82 0x01 0x2C. Returns headerLength, the number of bytes written.
     */
    private static int writeHeader(byte[] output, int pos, byte tag, int headerLength, int length) {
        output[pos] = tag;

        switch (headerLength) {
            case 2:
                output[pos + 1] = (byte) (length & 0xFF);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                int bytes = headerLength - 2;
                output[pos + 1] = (byte) (0x80 | bytes);
                for (int i = 0; i < bytes; i++) {
                    // Byte i, counted from the least significant end, lands at pos + 1 + bytes -
                    // i, so the most significant byte comes right after the count byte.
                    output[pos + 1 + bytes - i] = (byte) (0xFF & (length >> (i * 8)));
                }
                break;
            default:
                throw new FatalError("header length " + headerLength + " not supported");
        }

        return headerLength;
    }

    /**
     * Reads the identifier byte and the definite length at pos. A length byte with the top bit
     * clear is the length itself (0-127). With the top bit set, its low 7 bits say how many
     * big-endian length bytes follow, and those are added to the two-byte header size. More than 6
     * length bytes throws FatalError. parseAt checks that the length bytes lie inside input before
     * calling this.
     */
    private static AsnHeader readHeader(byte[] input, int pos) {
        byte tag = input[pos];

        int length = input[pos + 1];
        int headerLength = 2;

        if ((length & 0x80) != 0) {
            int bytes = length & 0x7f;
            if (bytes > 6) {
                throw new FatalError("asn objects larger than 2gb not supported");
            } else {
                // length still holds the sign-extended count byte here, so it must be reset before
                // the length bytes are ORed in.
                length = 0;
            }

            for (int i = 0; i < bytes; i++) {
                length = length | ((0xFF & input[pos + 1 + bytes - i]) << (i * 8));
            }

            headerLength += bytes;
        }

        return new AsnHeader(tag, length, headerLength);
    }

    /**
     * Splits an identifier byte into its constructed flag, its class and its number. Returns null
     * when a universal type value isn't recognised by AsnUniversalType.parse.
     */
    private static AsnTag parseTag(byte tagByte) {
        boolean constructed = false;

        if ((tagByte & TagFlags.constructedFlag) != 0) {
            constructed = true;
            tagByte &= ~TagFlags.constructedFlag;
        }

        // Private (0xC0) must be tested first because its bits contain both the context (0x80) and
        // application (0x40) bits. Testing either of those first would misclassify it. What
        // remains after clearing the class bits is the tag number.
        if ((tagByte & TagFlags.privateClass) == TagFlags.privateClass) {
            tagByte &= ~TagFlags.privateClass;
            return new AsnTag.PrivateTag(constructed, tagByte);
        } else if ((tagByte & TagFlags.contextClass) == TagFlags.contextClass) {
            tagByte &= ~TagFlags.contextClass;
            return new AsnTag.ContextTag(constructed, tagByte);
        } else if ((tagByte & TagFlags.applicationClass) == TagFlags.applicationClass) {
            tagByte &= ~TagFlags.applicationClass;
            return new AsnTag.ApplicationTag(constructed, tagByte);
        }

        // With no class bits set the tag is universal, and the remaining value is looked up as a
        // universal type.
        AsnUniversalType parsedType = AsnUniversalType.parse(tagByte);
        if (parsedType != null) {
            return new AsnTag.UniversalTag(constructed, parsedType);
        }

        return null;
    }

    /**
     * Parses the one object that starts at offset 0; any bytes after it are ignored, and null
     * means malformed or truncated input.
     */
    public static AsnObject parse(byte[] input) {
        return parseAt(input, 0, input.length);
    }

    /**
     * Parses the single object at start, which must fit within maxLength bytes; maxLength is
     * capped at what remains of input. Bad offsets, truncated headers or contents, and unknown
     * tags give null, though readHeader can still throw on more than 6 length bytes. Constructed
     * objects recurse with a window limited to their own contents, so a child cannot run past its
     * parent.
     */
    public static AsnObject parseAt(byte[] input, int start, int maxLength) {
        if (start < 0 || start > input.length) {
            return null;
        }

        maxLength = Math.min(maxLength, input.length - start);
        if (maxLength < 2) {
            return null;
        }

        int firstLengthByte = input[start + 1];
        // Makes sure the long-form length bytes fit before readHeader reads them, so readHeader
        // never indexes past the window.
        if ((firstLengthByte & 0x80) != 0 && 2 + (firstLengthByte & 0x7f) > maxLength) {
            return null;
        }

        AsnHeader header = readHeader(input, start);
        byte tagByte = header.tagByte;
        int length = header.length;
        int headerLength = header.headerSize;

        // A negative length comes from a long-form length whose top bit is set. That, or contents
        // longer than the window, makes the object unparsable.
        if (length < 0 || length > maxLength - headerLength) {
            return null;
        }

        AsnTag tag = parseTag(tagByte);
        if (tag == null) {
            return null;
        }

        if (tag.isConstructed()) {
            int idx = headerLength;
            List<AsnObject> children= new ArrayList<>();
            // idx is relative to start, and each child gets only the bytes left between idx and
            // the end of this object's contents.
            while (idx < headerLength + length) {
                AsnObject child = parseAt(input, start + idx, headerLength + length - idx);
                // A child that fails to parse ends the loop; the object keeps only the children
                // parsed before it, and the failure isn't reported to the caller.
                if (child == null) {
                    break;
                }

                children.add(child);
                idx += child.totalLength();
            }

            return new AsnObject(tag, children);
        } else {
            int startOffset = start + headerLength;
            int endOffset = startOffset + length;

            if (endOffset > start + maxLength) {
                return null;
            }

            // copyOfRange gives the object its own copy, so later changes to input don't affect
            // it.
            byte[] contents = Arrays.copyOfRange(input, startOffset, endOffset);
            return new AsnObject(tag, contents);
        }
    }

    public static AsnObject ofOid(String oid) {
        return new AsnObject(AsnTag.UniversalTags.oidTag, encodeOid(oid));
    }

    /**
     * Always tags the children as a SEQUENCE; any other constructed tag needs the List constructor
     * directly.
     */
    public static AsnObject constructed(List<AsnObject> children) {
        return new AsnObject(AsnTag.UniversalTags.sequenceTag, children);
    }

    /**
     * Arrays.asList is a fixed-size view of the varargs array, so the resulting children list
     * can't be resized.
     */
    public static AsnObject sequence(AsnObject... elems) {
        return AsnObject.constructed(Arrays.asList(elems));
    }

    private final AsnTag tag;
    /**
     * Holds null for the empty NULL object, a byte[] for primitive tags or a List<AsnObject> for
     * constructed tags; the constructors enforce this pairing with tag.isConstructed().
     */
    private final Object value;

    /**
     * Creates the empty NULL object: isEmpty is true, totalLength is 0, and encodeTo and dump
     * write nothing for it, so it vanishes from encoded and dumped output.
     */
    public AsnObject() {
        this.tag = AsnTag.UniversalTags.nullTag;
        this.value = null;
    }

    public AsnObject(AsnTag tag, byte[] value) {
        if (tag.isConstructed()) {
            throw new FatalError("Constructed tag must be initalized with children, not raw data");
        }

        this.tag = tag;
        // The array is stored as given, not copied, so later changes by the caller show up in this
        // object.
        this.value = value;
    }

    public AsnObject(AsnTag tag, List<AsnObject> value) {
        if (!tag.isConstructed()) {
            throw new FatalError("Non-constructed tag must be initalized with data, not children");
        }

        this.tag = tag;
        this.value = value;
    }

    /**
     * Labels a tag with its class and number, or its universal type name, plus the identifier byte
     * in hex; e.g. a constructed context tag 0 reads "[0] (0xA0)".
     */
    private static String describeTag(AsnTag tag) {
        String hextag = String.format(Locale.US, "0x%02X", tagByte(tag));

        if (tag instanceof AsnTag.UniversalTag) {
            AsnTag.UniversalTag t = (AsnTag.UniversalTag) tag;
            return String.format(Locale.US, "%s (%s)", t.getUniversalType().toString(), hextag);
        } else if (tag instanceof AsnTag.ApplicationTag) {
            AsnTag.ApplicationTag t = (AsnTag.ApplicationTag) tag;
            return String.format(Locale.US, "[APPLICATION %d] (%s)", t.getNumber(), hextag);
        } else if (tag instanceof AsnTag.ContextTag) {
            AsnTag.ContextTag t = (AsnTag.ContextTag) tag;
            return String.format(Locale.US, "[%d] (%s)", t.getNumber(), hextag);
        } else if (tag instanceof AsnTag.PrivateTag) {
            AsnTag.PrivateTag t = (AsnTag.PrivateTag) tag;
            return String.format(Locale.US, "[PRIVATE %d] (%s)", t.getNumber(), hextag);
        } else {
            throw new FatalError("Unhandled AsnTag class");
        }
    }

    /**
     * Each object gets one header line holding its indentation, its tag label and its content
     * length, which excludes the header.
     */
    private static void appendHeaderLine(AsnTag tag, int length, StringBuilder output, int nestLevel) {
        output.append(String.format(Locale.US, "%s%s length:%d\n",
                indent(' ', nestLevel), describeTag(tag), length));
    }

    /**
     * Writes a readable form first for the types it knows. INTEGER appears as decimal, skipped
     * when over 4 bytes. ASCII or UTF-8 strings appear in quotes. Times are formatted in tz and
     * followed by the raw text, skipped when unparsable. OIDs appear in dotted form, with a name
     * from OidNames when one exists. Then, for every primitive, the raw bytes are dumped as hex,
     * 16 per line joined by '-', so 01 02 03 gives "01-02-03". Empty contents give just a newline.
     */
    private static void appendPrimitive(AsnTag tag, byte[] value, TimeZone tz, StringBuilder output, int nestLevel) {
        if (tag.equals(AsnTag.UniversalTags.integerTag)) {
            Integer i = toInteger(value);

            if (i != null) {
                output.append(String.format(Locale.US, "%s%d\n", indent(' ', nestLevel), i));
            }
        } else if (tag.equals(AsnTag.UniversalTags.printableStringTag) ||
                tag.equals(AsnTag.UniversalTags.ia5StringTag)) {
            output.append(String.format(Locale.US, "%s\"%s\"\n", indent(' ', nestLevel),
                    new String(value, StandardCharsets.US_ASCII)));
        } else if (tag.equals(AsnTag.UniversalTags.utf8StringTag)) {
            output.append(String.format(Locale.US, "%s\"%s\"\n", indent(' ', nestLevel),
                    new String(value, StandardCharsets.UTF_8)));
        } else if (tag.equals(AsnTag.UniversalTags.utcTimeTag)) {
            Date parsedTime = parseUtcTime(value);
            if (parsedTime != null) {
                output.append(String.format(Locale.US, "%s%s (%s)\n", indent(' ', nestLevel),
                        formatDate(parsedTime, tz), new String(value, StandardCharsets.US_ASCII)));
            }
        } else if (tag.equals(AsnTag.UniversalTags.generalizedTimeTag)) {
            Date parsedTime = parseGeneralizedTime(value);
            if (parsedTime != null) {
                output.append(String.format(Locale.US, "%s%s (%s)\n", indent(' ', nestLevel),
                        formatDate(parsedTime, tz), new String(value, StandardCharsets.US_ASCII)));
            }
        } else if (tag.equals(AsnTag.UniversalTags.oidTag)) {
            String decoded = decodeOid(value);
            String name = OidNames.nameForOid(decoded);
            if (name != null) {
                output.append(String.format(Locale.US, "%s%s (%s)\n", indent(' ', nestLevel), decoded, name));
            } else {
                output.append(String.format(Locale.US, "%s%s\n", indent(' ', nestLevel), decoded));
            }
        }

        for (int i = 0; i < value.length; i++) {
            byte b = value[i];
            int lineNum = i % 16;

            if (lineNum == 0) {
                // The first line gets no newline before it; each later line starts at a multiple
                // of 16.
                if (i > 1) {
                    output.append("\n");
                }

                output.append(indent(' ', nestLevel));
            }

            // The separator is left off after the 16th byte of a line and after the last byte.
            boolean needsSpace = (lineNum != 15) && (i != value.length - 1);
            output.append(String.format(Locale.US, "%02X%s", b, needsSpace ? "-" : ""));
        }

        output.append("\n");
    }

    /**
     * Writes this object's header line recursively, then either its children, each nested
     * nestIncrement deeper, or its primitive contents at that deeper level. The empty NULL object
     * writes nothing.
     */
    private void appendDump(StringBuilder output, TimeZone tz, int nest, int nestIncrement) {
        if (this.value == null) {
            return;
        }

        if (this.value instanceof List) {
            appendHeaderLine(this.tag, contentLength(), output, nest);

            List<AsnObject> l = (List<AsnObject>) this.value;
            for (AsnObject o: l) {
                o.appendDump(output, tz, nest + nestIncrement, nestIncrement);
            }
        } else if (this.value instanceof byte[]) {
            appendHeaderLine(this.tag, contentLength(), output, nest);
            appendPrimitive(this.tag, (byte[]) this.value, tz, output, nest + nestIncrement);
        } else {
            throw new FatalError("Illegal Asn Object contents: " + this.value);
        }
    }

    /**
     * Formats times in the JVM's default time zone.
     */
    public String dump(int nestIncrement) {
        return dump(TimeZone.getDefault(), nestIncrement);
    }

    public String dump(TimeZone tz, int nestIncrement) {
        StringBuilder ret = new StringBuilder();
        appendDump(ret, tz, 0, nestIncrement);
        return ret.toString();
    }

    @Override
    public String toString() { return dump(4); }

    /**
     * Two objects are equal when their tags are equal and their contents match: both empty, byte
     * arrays with the same bytes, or child lists equal element by element, which calls this method
     * recursively. A NULL-tagged object holding an empty array isn't equal to the empty NULL
     * object, because one value is null.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof AsnObject)) {
            return false;
        }

        AsnObject other = (AsnObject) otherObj;

        if (!this.tag.equals(other.tag)) {
            return false;
        }

        if (this.value == null && other.value == null) {
            return true;
        } else if (this.value instanceof byte[] && other.value instanceof byte[]) {
            byte[] a = (byte[]) this.value;
            byte[] b = (byte[]) other.value;
            return Arrays.equals(a, b);
        } else if (this.value instanceof List && other.value instanceof List) {
            return this.value.equals(other.value);
        }

        return false;
    }

    /**
     * Sizes the whole tree first so the buffer is exactly totalLength bytes, then fills it from
     * offset 0.
     */
    public byte[] encode() {
        byte[] storage = new byte[totalLength()];
        encodeTo(storage, 0, storage.length);
        return storage;
    }

    /**
     * Writes this object at pos and returns the number of bytes written, which matches
     * totalLength(). Children are written depth-first right after the header, each at the offset
     * reached so far. output must have room for totalLength() bytes from pos.
     */
    public int encodeTo(byte[] output, int pos, int maxLength) {
        if (this.value == null) {
            return 0;
        }

        if (this.value instanceof List) {
            List<AsnObject> l = (List<AsnObject>) this.value;

            // The header and content lengths are recomputed from the children here, so the header
            // describes exactly what the loop below writes.
            int size = writeHeader(output, pos, tagByte(this.tag), headerLength(), contentLength());

            for (AsnObject o : l) {
                size += o.encodeTo(output, pos + size, maxLength - (pos + size));
            }

            return size;
        } else if (this.value instanceof byte[]) {
            byte[] b = (byte[]) this.value;

            int size = writeHeader(output, pos, tagByte(this.tag), headerLength(), contentLength());
            System.arraycopy(b, 0, output, pos + size, b.length);
            size += b.length;

            return size;
        }

        throw new FatalError("AsnObject has unhandled contents of " + this.value);
    }

    /**
     * Returns the stored list itself, or null for primitive and empty objects, so changing the
     * list changes this object.
     */
    public List<AsnObject> getChildren() {
        if (this.value instanceof List) {
            return (List<AsnObject>) this.value;
        }

        return null;
    }

    public AsnTag getTag() {
        return tag;
    }

    /**
     * Returns the stored array itself, or null for constructed and empty objects.
     */
    public byte[] getBytes() {
        if (this.value instanceof byte[]) {
            return (byte[]) this.value;
        } else {
            return null;
        }
    }

    /**
     * Gives the size of the tag plus length bytes in the shortest definite form: 2 for up to 127
     * bytes of contents, then 3, 4, 5 or 6 for contents needing 1, 2, 3 or 4 length bytes.
     * Example: 300 bytes need 0x82 0x01 0x2C, so 4. This 2-6 range is exactly what writeHeader
     * accepts.
     */
    public int headerLength() {
        int contentLength = contentLength();

        if (contentLength < 0) {
            throw new FatalError("AsnObject somehow has negative length?");
        } else if (contentLength < 0x80) {
            return 2;
        } else if (contentLength < 0x100) {
            return 3;
        } else if (contentLength < 0x10000) {
            return 4;
        } else if (contentLength < 0x1000000) {
            return 5;
        } else {
            return 6;
        }
    }

    /**
     * Counts the bytes after the header: the array length for primitives, the sum of the
     * children's totalLength for constructed objects, and 0 when empty. Nothing is cached, so each
     * call walks the whole subtree.
     */
    public int contentLength() {
        if (this.value == null) {
            return 0;
        } else if (this.value instanceof byte[]) {
            byte[] b = (byte[]) this.value;
            return b.length;
        } else if (this.value instanceof List) {
            List<AsnObject> l = (List<AsnObject>) this.value;

            int size = 0;
            for (AsnObject o : l) {
                size += o.totalLength();
            }

            return size;
        } else {
            throw new FatalError("Illegal Asn Object contents: " + this.value);
        }
    }

    /**
     * An empty object counts as 0 rather than a 2-byte header, matching encodeTo, which writes
     * nothing for it.
     */
    public int totalLength() {
        if (isEmpty()) {
            return 0;
        } else {
            return headerLength() + contentLength();
        }
    }

    public boolean isEmpty() {
        return this.value == null;
    }
}
