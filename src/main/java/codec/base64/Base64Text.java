/*
 * URL-safe Base64 wrapper whose factories encode UTF-8 text or raw bytes without padding.
 */
package codec.base64;

/**
 * URL-safe Base64 encoded string representation.
 */
public class Base64Text extends Base64String {

    public Base64Text(String encoded) {
        super(encoded);
    }

    public static Base64Text ofText(String utf8Text) {
        byte[] utf8bytes = utf8Text.getBytes(Charsets.UTF_8);
        return ofBytes(utf8bytes);
    }

    public static Base64Text ofBytes(byte[] bytes) {
        return new Base64Text(Base64Codec.encode(bytes, true));
    }

    public static Base64Text ofNullable(String utf8Text) {
        // Passes null through instead of throwing.
        return utf8Text == null ? null : ofText(utf8Text);
    }

    @Override
    public boolean equals(Object o) {
        // Unlike the base class, accepts any Base64Text subclass carrying the same text.
        return o instanceof Base64Text && toString().equals(o.toString());
    }
}
