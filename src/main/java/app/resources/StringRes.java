/*
 * Declares three fixed int constants for the title, subtitle and footer text.
 */
package app.resources;

public final class StringRes {
    public static final int title_text = 0x7f0b0002;
    public static final int subtitle_text = 0x7f0b001e;
    public static final int footer_text = 0x7f0b002a;
}
