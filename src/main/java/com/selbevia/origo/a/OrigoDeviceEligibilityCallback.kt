/*
 * Builds strings out of internal tables and uses them as charset and digest-algorithm names.
 * bleVerified(String) encodes the text with a decoded charset, digests the bytes with an algorithm
 * named by the block decoder, and returns lowercase hex. The two ByteArray methods turn bytes into
 * text with a decoded charset. Each public method also rewrites one of two shared counters modulo
 * 128, seeded from the other counter. Both decoders lock shared decoder state, so concurrent
 * decodes run one at a time.
 */
package com.selbevia.origo.a

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.assaabloy.mobilekeys.common.tools.HexUtils

import decoder.BlockDecoderState
import decoder.CharDecoderState

import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale

class OrigoDeviceEligibilityCallback {
    companion object {
        /**
         * Counter written modulo 128 by bleVerified(String) and verifiedBleOpeningTypes, and read
         * as the seed by bleVerified(ByteArray).
         */
        private var OrigoDeviceEligibilityCallback: Int = 1
        /**
         * Counter read as the seed by bleVerified(String) and verifiedBleOpeningTypes, and written
         * modulo 128 by bleVerified(ByteArray).
         */
        private var recommendedRssiSensitivity: Int = 0
        /**
         * Key table for the block decoder; each decode works on a copy, so permuting the keys
         * never changes this array.
         */
        private var nfcVerified: IntArray = intArrayOf()
        /**
         * Character table that the char decoder reads at offset plus position; offset + length
         * must stay within it.
         */
        private var bleVerified: CharArray = charArrayOf()
        private var verifiedBleOpeningTypes = -7772582777722297161L

        // Decodes a string from the character table by xor-ing each char with its position and the key
        @JvmStatic private fun OrigoDeviceEligibilityCallback(offset: Int, key: Char, length: Int): String {
            // The loop counter lives in shared CharDecoderState, so the lock keeps two concurrent
            // decodes from advancing the same index.
            synchronized(CharDecoderState.lock) {
                val chars = CharArray(length)
                CharDecoderState.index = 0

                while (CharDecoderState.index < length) {
                    // Works in Long and then truncates through toInt().toChar() to the low 16
                    // bits; at position 0 the multiplier term is zero, so the first char is just
                    // the table char xor key.
                    chars[CharDecoderState.index] =
                        (bleVerified[offset + CharDecoderState.index].code.toLong() xor (CharDecoderState.index.toLong() * verifiedBleOpeningTypes) xor key.code.toLong()).toInt()
                            .toChar()
                    CharDecoderState.index = CharDecoderState.index + 1
                }
                return String(chars)
            }
        }

        @JvmStatic fun bleVerified(text: String): String {
            val seed = recommendedRssiSensitivity + 115
            OrigoDeviceEligibilityCallback = seed % 128
            seed % 2

            // Any failure, such as an unsupported charset name or an unknown digest algorithm, is
            // rethrown wrapped in a RuntimeException.
            val lower = try {
                val charset = Charset.forName(
                    OrigoDeviceEligibilityCallback(
                        ViewConfiguration.getTouchSlop() shr 8,
                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 25113).toChar(),
                        4 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
                    ).intern()
                )
                val bytes = text.toByteArray(charset)

                val hex = HexUtils.toHex(
                    MessageDigest.getInstance(
                        recommendedRssiSensitivity(
                            intArrayOf(),
                            KeyEvent.getDeadChar(0, 0) + 5
                        ).intern()
                    ).digest(bytes)
                )
                // The digest bytes become hex digits, which are then lowercased with the default
                // locale.
                hex.lowercase(Locale.getDefault())
            } catch (e: Exception) {
                throw RuntimeException(e)
            }

            val seedAfter = recommendedRssiSensitivity + 123
            OrigoDeviceEligibilityCallback = seedAfter % 128
            seedAfter % 2
            return lower
        }

        // Decodes a string from int blocks with a 16-round Feistel network over the key table
        @JvmStatic private fun recommendedRssiSensitivity(encoded: IntArray, length: Int): String {
            val decoded: String
            // The lock guards the shared index, left and right fields of BlockDecoderState for the
            // whole decode.
            synchronized(BlockDecoderState.lock) {
                val chars4 = CharArray(4)
                // Each pair of ints yields four chars, so the output holds two chars per int, and
                // the loop reads encoded[index + 1], so encoded needs an even size.
                val chars = CharArray(encoded.size shl 1)
                val keys = nfcVerified.copyOf()
                BlockDecoderState.index = 0
                while (BlockDecoderState.index < encoded.size) {
                    val index = BlockDecoderState.index
                    chars4[0] = (encoded[index] shr 16).toChar()
                    chars4[1] = encoded[index].toChar()
                    chars4[2] = (encoded[index + 1] shr 16).toChar()
                    chars4[3] = encoded[index + 1].toChar()
                    // Rejoining the two 16-bit halves rebuilds the original int; e.g. 0x00410042
                    // splits into 0x0041 and 0x0042, and left becomes 0x00410042 again.
                    BlockDecoderState.left = (chars4[0].code shl 16) + chars4[1].code
                    BlockDecoderState.right = (chars4[2].code shl 16) + chars4[3].code
                    // permuteKeys is applied to the working copy before and after each block.
                    BlockDecoderState.permuteKeys(keys)
                    // Each round xors left with keys[round], mixes roundFunction(left) into right,
                    // then swaps the halves; with keys[16] and keys[17] used below, the key copy
                    // needs at least 18 entries.
                    for (round in 0 until 16) {
                        BlockDecoderState.left = BlockDecoderState.left xor keys[round]
                        BlockDecoderState.right = BlockDecoderState.roundFunction(BlockDecoderState.left) xor BlockDecoderState.right
                        val left = BlockDecoderState.left
                        BlockDecoderState.left = BlockDecoderState.right
                        BlockDecoderState.right = left
                    }
                    // Undoes the final swap, then xors the halves with keys[16] and keys[17].
                    val left = BlockDecoderState.left
                    BlockDecoderState.left = BlockDecoderState.right
                    BlockDecoderState.right = left
                    BlockDecoderState.right = left xor keys[16]
                    BlockDecoderState.left = BlockDecoderState.left xor keys[17]
                    // ushr splits each 32-bit half back into two 16-bit chars, high half first.
                    chars4[0] = (BlockDecoderState.left ushr 16).toChar()
                    chars4[1] = BlockDecoderState.left.toChar()
                    chars4[2] = (BlockDecoderState.right ushr 16).toChar()
                    chars4[3] = BlockDecoderState.right.toChar()
                    BlockDecoderState.permuteKeys(keys)
                    chars[BlockDecoderState.index shl 1] = chars4[0]
                    chars[(BlockDecoderState.index shl 1) + 1] = chars4[1]
                    chars[(BlockDecoderState.index shl 1) + 2] = chars4[2]
                    chars[(BlockDecoderState.index shl 1) + 3] = chars4[3]
                    // The int index advances by two while the char offset is index shl 1, so the
                    // ints at positions 2 and 3 fill chars 4 through 7.
                    BlockDecoderState.index = BlockDecoderState.index + 2
                }

                // length trims the decoded chars and must not exceed twice encoded.size.
                decoded = String(chars, 0, length)
            }
            return decoded
        }

        @JvmStatic fun verifiedBleOpeningTypes(bytes: ByteArray): String {
            val charset = Charset.forName(OrigoDeviceEligibilityCallback(
                Gravity.getAbsoluteGravity(0, 0), ((TextUtils.indexOf("", '0') + 25114).toChar()), (6 - SystemClock.elapsedRealtime().compareTo(0L))
            ).intern())

            val decoded = String(bytes, charset)
            // The seed is derived from recommendedRssiSensitivity; e.g. at 0 the seed is 67, the
            // counter becomes 67 and the odd branch returns the text.
            val seed = recommendedRssiSensitivity + 67
            OrigoDeviceEligibilityCallback = seed % 128
            if (seed % 2 != 0) {
                return decoded
            }
            throw NullPointerException()
        }

        @JvmStatic fun bleVerified(bytes: ByteArray): String {
            val maxVolume = AudioTrack.getMaxVolume()
            // The sign of AudioTrack.getMaxVolume(), as 1, 0 or -1, is added to 89 to form the
            // table offset.
            val charset = Charset.forName(OrigoDeviceEligibilityCallback(
                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 89, (((ViewConfiguration.getWindowTouchSlop() shr 8) + 30099).toChar()), (9 - TextUtils.indexOf("", "", 0))
            ).intern())

            val decoded = String(bytes, charset)
            // The seed is derived from the other counter; e.g. at 1 the seed is 120, stored as
            // 120, and being even it returns the text.
            val seed = OrigoDeviceEligibilityCallback + 119
            recommendedRssiSensitivity = seed % 128
            if (seed % 2 == 0) {
                return decoded
            }
            throw NullPointerException()
        }
    }
}
