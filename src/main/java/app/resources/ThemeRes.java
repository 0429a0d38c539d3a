/*
 * Declares one fixed int constant, app_theme, and no other members.
 */
package app.resources;

public final class ThemeRes {
    public static final int app_theme = 0x7f100009;
}
