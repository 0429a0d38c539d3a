/*
 * Logs a readable breakdown of a hex-encoded token for debugging. The report holds the whole
 * token, its length in bytes and in hex characters, and, for tokens whose first two hex characters
 * are 0d or 0e, each field cut from fixed positions in the hex string. The method returns nothing
 * and writes only to Timber. Slicing errors are caught and logged as errors, and the report built
 * up to that point is still logged at debug level.
 */
package co.rallaro.sdk.util;

import java.util.Arrays;
import java.util.Locale;

import timber.log.Timber;

public class TokenUtil {

    public static void tokenInfo(String token) {
        // The decoded bytes are used only for the byte count printed below. A null token throws
        // here, before the try block, so nothing is logged.
        byte[] decodedToken = Hex.decodeHex(token.toCharArray());
        String NEW_LINE = System.lineSeparator();
        StringBuilder tokenBuilder = new StringBuilder();
        tokenBuilder.append("Token: ").append(token).append(NEW_LINE);
        tokenBuilder.append("Token structure:").append(NEW_LINE);
        // Each byte is two hex characters, so a 100-character token reports 50 bytes.
        tokenBuilder.append(String.format(Locale.US, "- length: %d bytes (or %d characters)", decodedToken.length, token.length()));
        tokenBuilder.append(NEW_LINE);
        try {
            // Field offsets below are positions in the hex string, not in the decoded bytes.
            String version = new String(Arrays.copyOfRange(token.toCharArray(), 0, 2));
            // The comparison is case-sensitive. A token starting with 0D or 0E, or with any other
            // prefix, gets only the token and length lines.
            if (version.equals("0d")) {
                tokenBuilder.append("- token header:").append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- version: %s", version)).append(NEW_LINE);
                // Each field is a half-open range of hex characters. For example, characters 2 to
                // 10 hold four bytes.
                tokenBuilder.append(String.format(Locale.US, "-- issued: %s", new String(Arrays.copyOfRange(token.toCharArray(), 2, 10)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- lifetime: %s", new String(Arrays.copyOfRange(token.toCharArray(), 10, 14)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- type: %s", new String(Arrays.copyOfRange(token.toCharArray(), 14, 16)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "- token nonce: %s", new String(Arrays.copyOfRange(token.toCharArray(), 16, 42)))).append(NEW_LINE);
                // The payload is whatever lies between the nonce and the last 32 characters, which
                // form the auth field. A 100-character token gives payload 42 to 68 and auth 68 to
                // 100. Below 74 characters the start passes the end and copyOfRange throws into
                // the catch.
                tokenBuilder.append(String.format(Locale.US, "- token payload: %s", new String(Arrays.copyOfRange(token.toCharArray(), 42, token.toCharArray().length - 32)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "- token auth: %s", new String(Arrays.copyOfRange(token.toCharArray(), token.toCharArray().length - 32, token.toCharArray().length)))).append(NEW_LINE);
            } else if (version.equals("0e")) {
                tokenBuilder.append("- token header:").append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- version: %s", version)).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- boot: %s", new String(Arrays.copyOfRange(token.toCharArray(), 2, 10)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- epoch: %s", new String(Arrays.copyOfRange(token.toCharArray(), 10, 12)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- issued: %s", new String(Arrays.copyOfRange(token.toCharArray(), 12, 20)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- walltime: %s", new String(Arrays.copyOfRange(token.toCharArray(), 20, 28)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- lifetime: %s", new String(Arrays.copyOfRange(token.toCharArray(), 28, 36)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- type: %s", new String(Arrays.copyOfRange(token.toCharArray(), 36, 38)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "-- flags: %s", new String(Arrays.copyOfRange(token.toCharArray(), 38, 40)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "- token nonce: %s", new String(Arrays.copyOfRange(token.toCharArray(), 40, 66)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "- client_pk: %s", new String(Arrays.copyOfRange(token.toCharArray(), 66, 130)))).append(NEW_LINE);
                tokenBuilder.append(String.format(Locale.US, "- client_caps: %s", new String(Arrays.copyOfRange(token.toCharArray(), 130, 138)))).append(NEW_LINE);
                // Tokens of at most 232 characters end with payload and auth. Longer ones carry a
                // trailing 132-character client block after the auth field: two one-byte header
                // fields and a 128-character signature.
                if (token.toCharArray().length <= 232) {
                    tokenBuilder.append(String.format(Locale.US, "- token payload: %s", new String(Arrays.copyOfRange(token.toCharArray(), 138, token.toCharArray().length - 32)))).append(NEW_LINE);
                    tokenBuilder.append(String.format(Locale.US, "- token auth: %s", new String(Arrays.copyOfRange(token.toCharArray(), token.toCharArray().length - 32, token.toCharArray().length)))).append(NEW_LINE);
                } else {
                    // With 400 characters, the payload is 138 to 236 and auth is 236 to 268. The
                    // header fields are 268 to 270 and 270 to 272, and the signature is 272 to
                    // 400. From 233 to 301 characters the payload end falls below 138 and this
                    // slice throws.
                    tokenBuilder.append(String.format(Locale.US, "- token payload: %s", new String(Arrays.copyOfRange(token.toCharArray(), 138, token.toCharArray().length - 164)))).append(NEW_LINE);
                    tokenBuilder.append(String.format(Locale.US, "- token auth: %s", new String(Arrays.copyOfRange(token.toCharArray(), token.toCharArray().length - 164, token.toCharArray().length - 132)))).append(NEW_LINE);
                    tokenBuilder.append("- client token header:").append(NEW_LINE);
                    tokenBuilder.append(String.format(Locale.US, "-- client token version: %s", new String(Arrays.copyOfRange(token.toCharArray(), token.toCharArray().length - 132, token.toCharArray().length - 130)))).append(NEW_LINE);
                    tokenBuilder.append(String.format(Locale.US, "-- client token version: %s", new String(Arrays.copyOfRange(token.toCharArray(), token.toCharArray().length - 130, token.toCharArray().length - 128)))).append(NEW_LINE);
                    tokenBuilder.append(String.format(Locale.US, "- client signature: %s", new String(Arrays.copyOfRange(token.toCharArray(), token.toCharArray().length - 128, token.toCharArray().length)))).append(NEW_LINE);
                }
            }
        } catch (Exception ex) {
            // Exceptions from short or malformed tokens land here, so the fields appended before
            // the failing one are still logged below.
            Timber.e(ex);
        }
        Timber.d(tokenBuilder.toString());
    }
}
