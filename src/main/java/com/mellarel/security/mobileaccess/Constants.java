/*
 * Holds the UTF-8 charset as a shared constant; the private constructor prevents instances.
 */
package com.mellarel.security.mobileaccess;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Shared constants.
 */
final class Constants {
    static final Charset UTF8 = StandardCharsets.UTF_8;

    private Constants() {
    }
}
