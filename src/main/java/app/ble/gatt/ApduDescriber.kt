/*
 * Turns Seos card APDU traffic into short readable log text: raw command or response bytes, or
 * already parsed ApduCommand and ApduResult objects. A command is named by describeCommandDetail.
 * It builds reference commands through SeosApduFactory and compares their headers with the
 * incoming one in a fixed order, returning at the first match. A response is named by
 * formatResult, which trims the status word's text and adds its hex and data length. Each public
 * entry point catches exceptions and returns a fallback string with the exception text, so bad
 * frames come back as text. The object keeps no mutable state.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject
import com.assaabloy.seos.access.domain.SeosTag
import com.assaabloy.seos.access.internal.util.BitOperation
import com.assaabloy.seos.access.util.SeosConstants

import java.io.IOException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import org.bouncycastle.asn1.ASN1ObjectIdentifier

object ApduDescriber {

    private val ownerClass: Logger = LoggerFactory.getLogger(ApduDescriber::class.java)

    // Placeholder arguments for building the reference commands whose headers are compared
    private val emptyBytes = ByteArray(0)
    private val emptyOid = Oid(ByteArray(0))
    private val adfAidList: Array<ByteArray> = emptyArray()
    /**
     * Key reference handed to the factory builders that need one. Most blocks compare only CLA,
     * INS and P1 once the full header differs, so this value only decides a match when the whole
     * header is compared.
     */
    private const val keyRef = 0x01.toByte()
    /**
     * Compared with the first data byte of a GET DATA command. Both tag constants are below 0x80,
     * so Byte.toInt() gives the same positive value and the == test works without masking.
     */
    private const val tagPrimary = 0x5C
    private const val tagSecondary = 0x4D

    @JvmStatic
    fun describeApduBytes(bytes: ByteArray): String {
        return try {
            val command = ApduCommand.parse(bytes)
            describeCommand(command)
        } catch (e: Exception) {
            HexUtils.toHex(bytes)
            // Fallback text: fixed label, then the exception, then the input hex between fixed
            // pieces, so the raw frame still appears in the log.
            val sb = StringBuilder(
                StringDecoder.decodeWithThreeKeys("", (XorSeedDelta.seed() xor 0x4199d2ef).toChar(),
                    (XorSeedBeta.seed() xor 0x26bf27a0).toChar(), (XorSeedGamma.seed() xor 0x6e682fe5).toChar())
            )
                .append(e.toDisplayString())
                .append(
                    StringDecoder.decodeWithThreeKeys("", (XorSeedGamma.seed() xor 0x6e682f5e).toChar(),
                        (XorSeedAlpha.seed() xor 0x13f10faf).toChar(), (XorSeedBeta.seed() xor 0x26bf2760).toChar())
                )
                .append(HexUtils.toHex(bytes))
                .append(
                    StringDecoder.decodeWithThreeKeys("", (XorSeedGamma.seed() xor 0x6e682f91).toChar(),
                        (XorSeedDelta.seed() xor 0x4199d25d).toChar(), (XorSeedBeta.seed() xor 0x26bf2764).toChar())
                )
            sb.toString()
        }
    }

    @JvmStatic
    fun describeResponseBytes(bytes: ByteArray): String {
        return try {
            val result = ApduResult(bytes)
            describeResult(result)
        } catch (e: Exception) {
            HexUtils.toHex(bytes)
            val sb = StringBuilder(
                StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d2f9).toChar(),
                    (XorSeedGamma.seed() xor 0x6e682fee).toChar())
            )
                .append(e.toDisplayString())
                .append(
                    StringDecoder.decodeWithThreeKeys("", (XorSeedAlpha.seed() xor 0x13f10f9b).toChar(),
                        (XorSeedDelta.seed() xor 0x4199d2b9).toChar(), (XorSeedDelta.seed() xor 0x4199d28c).toChar())
                )
                .append(HexUtils.toHex(bytes))
                .append(
                    StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682f67).toChar(),
                        (XorSeedDelta.seed() xor 0x4199d28b).toChar())
                )
            sb.toString()
        }
    }

    /**
     * Builds the response text as the trimmed status description, the status word in hex, closing
     * text, and finally the data-length label. It is reached only through describeResult, which
     * catches what it throws.
     */
    private fun formatResult(result: ApduResult): String {
        // The length label appears only when the result carries data; otherwise nothing is
        // appended after the status.
        val dataLabel =
            if (result.hasData()) String.format(
                StringDecoder.decodeWithThreeKeys("", (XorSeedAlpha.seed() xor 0x13f10f4a).toChar(),
                    (XorSeedBeta.seed() xor 0x26bf276f).toChar(), (XorSeedAlpha.seed() xor 0x13f10fcf).toChar()),
                result.data().size
            ) else ""

        val statusText = result.status().toString()
        // Cuts the status text from the first start marker up to the first end marker. The start
        // marker is kept and the end marker is dropped. If either marker is missing, indexOf gives
        // -1 and substring throws StringIndexOutOfBoundsException, which describeResult turns into
        // its fallback text. The three replace calls then delete two fixed pieces and swap a third
        // for other text.
        val statusDescription = statusText
            .substring(
                statusText.indexOf(
                    StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682fb9).toChar(),
                        (XorSeedGamma.seed() xor 0x6e682fe1).toChar())
                ),
                statusText.indexOf(
                    StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10fff).toChar(),
                        (XorSeedBeta.seed() xor 0x26bf2761).toChar())
                )
            )
            .replace(
                StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d29a).toChar(),
                    (XorSeedBeta.seed() xor 0x26bf2765).toChar()), ""
            )
            .replace(
                StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682fba).toChar(),
                    (XorSeedDelta.seed() xor 0x4199d288).toChar()), ""
            )
            .replace(
                StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d256).toChar(),
                    (XorSeedDelta.seed() xor 0x4199d28b).toChar()),
                StringDecoder.decodeWithThreeKeys("", (XorSeedAlpha.seed() xor 0x13f10f0d).toChar(),
                    (XorSeedAlpha.seed() xor 0x13f10fc6).toChar(), (XorSeedAlpha.seed() xor 0x13f10fcc).toChar())
            )

        val sb = StringBuilder()
        sb.append(statusDescription)
            .append(
                StringDecoder.decodeWithThreeKeys("", (XorSeedAlpha.seed() xor 0x13f10fb8).toChar(),
                    (XorSeedBeta.seed() xor 0x26bf272f).toChar(), (XorSeedAlpha.seed() xor 0x13f10fca).toChar())
            )
            .append(result.status().toHexString())
            .append(
                StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10f02).toChar(),
                    (XorSeedDelta.seed() xor 0x4199d289).toChar())
            )

        // The data label is added after the builder's text, so for a result with data the length
        // is always the last part of the line.
        return sb.toString() + dataLabel
    }

    @JvmStatic
    fun describeResult(result: ApduResult): String {
        return try {
            formatResult(result)
        } catch (e: Exception) {
            val sb = StringBuilder(
                StringDecoder.decodeWithThreeKeys("", (XorSeedDelta.seed() xor 0x4199d2ae).toChar(),
                    (XorSeedAlpha.seed() xor 0x13f10f5c).toChar(), (XorSeedBeta.seed() xor 0x26bf2761).toChar())
            )
                .append(e.toDisplayString())
                .append(
                    StringDecoder.decodeWithTwoKeys("", (XorSeedBeta.seed() xor 0x26bf27b1).toChar(),
                        (XorSeedBeta.seed() xor 0x26bf2763).toChar())
                )
            sb.toString()
        }
    }

    @JvmStatic
    fun describeCommand(command: ApduCommand): String {
        return try {
            describeCommandDetail(command)
        } catch (e: Exception) {
            command.toHexString()
            val sb = StringBuilder(
                StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10f87).toChar(),
                    (XorSeedBeta.seed() xor 0x26bf2766).toChar())
            )
                .append(e.toDisplayString())
                .append(
                    StringDecoder.decodeWithThreeKeys("", (XorSeedAlpha.seed() xor 0x13f10f50).toChar(),
                        (XorSeedBeta.seed() xor 0x26bf274f).toChar(), (XorSeedDelta.seed() xor 0x4199d288).toChar())
                )
                .append(command.toHexString())
                .append(
                    StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d2f8).toChar(),
                        (XorSeedAlpha.seed() xor 0x13f10fca).toChar())
                )
            sb.toString()
        }
    }

    /**
     * Tries each known command in a fixed order and returns at the first reference whose header
     * matches. Most blocks use headersPrefixMatch, which accepts on CLA, INS and P1 alone. So when
     * two references share those bytes, the earlier block reports every such command, and
     * reordering blocks changes the output. The ACTIVATE and DEACTIVATE blocks require the full
     * header. The last block always returns, so the method never falls off the end.
     */
    private fun describeCommandDetail(command: ApduCommand): String {
        // The prefix marks secure messaging and chaining. It takes one label when both apply,
        // another for chaining only, a third for secure messaging only, and is empty otherwise.
        // Every return below starts with it, either directly or as the first String.format
        // argument.
        val prefix =
            if (command.usesSecureMessaging() && command.isChained()) {
                StringDecoder.decodeWithThreeKeys("", (XorSeedDelta.seed() xor 0x4199d2fe).toChar(),
                    (XorSeedDelta.seed() xor 0x4199d2f1).toChar(), (XorSeedDelta.seed() xor 0x4199d28f).toChar())
            } else if (command.isChained()) {
                StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682fc0).toChar(),
                    (XorSeedBeta.seed() xor 0x26bf2760).toChar())
            } else if (command.usesSecureMessaging()) {
                StringDecoder.decodeWithThreeKeys("", (XorSeedGamma.seed() xor 0x6e682f46).toChar(),
                    (XorSeedAlpha.seed() xor 0x13f10f67).toChar(), (XorSeedGamma.seed() xor 0x6e682fe2).toChar())
            } else {
                ""
            }

        // SELECT AID
        run {
            // Reference SELECT built with the Seos applet AID. The command's data is printed as
            // raw hex.
            val expected: ApduCommand =
                SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())
            if (headersPrefixMatch(expected, command)) {
                return prefix + StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10f14).toChar(),
                    (XorSeedGamma.seed() xor 0x6e682fe3).toChar()) + HexUtils.toHex(command.data)
            }
        }

        // SELECT ADF
        run {
            // For SELECT ADF the data is read as TLV objects, and only the OIDs among them are
            // listed.
            val expected: ApduCommand =
                SeosApduFactory.selectAdfCommand(keyRef, adfAidList)
            if (headersPrefixMatch(expected, command)) {
                val label = StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10f0a).toChar(),
                    (XorSeedBeta.seed() xor 0x26bf276d).toChar())
                return prefix + label + describeTlvBytes(command.data)
            }
        }

        // LIST ADF
        run {
            val expected: ApduCommand =
                SeosApduFactory.listAdfCommand(false, false)
            if (headersPrefixMatch(expected, command)) {
                // Bits 0 and 1 of header byte 3 pick the listing variant
                val p2 = command.header[3]
                var listing = ""
                // Truth table over bit 0 and bit 1 as BitOperation numbers them. Both set gives
                // the first label. Bit 0 clear with bit 1 set gives the second. Bit 0 set with bit
                // 1 clear gives the third. Both clear leaves the listing empty.
                if (BitOperation.isBitSet(p2, 0) && BitOperation.isBitSet(p2, 1)) {
                    listing = StringDecoder.decodeWithTwoKeys("", (XorSeedBeta.seed() xor 0x26bf2716).toChar(),
                        (XorSeedDelta.seed() xor 0x4199d28b).toChar())
                } else if (!BitOperation.isBitSet(p2, 0)) {
                    if (BitOperation.isBitSet(p2, 1)) {
                        listing = StringDecoder.decodeWithThreeKeys("", (XorSeedBeta.seed() xor 0x26bf27b0).toChar(),
                            (XorSeedGamma.seed() xor 0x6e682f1f).toChar(), (XorSeedBeta.seed() xor 0x26bf2760).toChar())
                    }
                } else {
                    listing = StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10f5c).toChar(),
                        (XorSeedDelta.seed() xor 0x4199d289).toChar())
                }

                return prefix + StringDecoder.decodeWithThreeKeys("", (XorSeedBeta.seed() xor 0x26bf2779).toChar(),
                    (XorSeedAlpha.seed() xor 0x13f10fc4).toChar(), (XorSeedGamma.seed() xor 0x6e682fe6).toChar()) + listing
            }
        }

        // SELECT global ADF with response
        run {
            // Checked before the plain global SELECT. If the two references share CLA, INS and P1,
            // commands with that prefix are reported here with their P2 byte (header[3]) formatted
            // in.
            val expected: ApduCommand =
                SeosApduFactory.selectGlobalAdfWithResponseCommand(keyRef)
            if (headersPrefixMatch(expected, command)) {
                return String.format(
                    StringDecoder.decodeWithThreeKeys("", (XorSeedBeta.seed() xor 0x26bf27be).toChar(),
                        (XorSeedAlpha.seed() xor 0x13f10f64).toChar(), (XorSeedAlpha.seed() xor 0x13f10fcb).toChar()),
                    prefix,
                    command.header[3]
                )
            }
        }

        // SELECT global ADF
        run {
            val expected: ApduCommand = SeosApduFactory.selectGlobalAdfCommand()
            if (headersPrefixMatch(expected, command)) {
                return prefix + StringDecoder.decodeWithThreeKeys("", (XorSeedDelta.seed() xor 0x4199d2af).toChar(),
                    (XorSeedDelta.seed() xor 0x4199d2cf).toChar(), (XorSeedBeta.seed() xor 0x26bf2765).toChar())
            }
        }

        // GET CHALLENGE
        run {
            // Reference built with empty data, because only the header matters for matching.
            val expected: ApduCommand = SeosApduFactory.getChallengeCommand(
                keyRef,
                ByteArray(0)
            )
            if (headersPrefixMatch(expected, command)) {
                val payload = parseCommandPayload(command)
                var challengeType = ""

                if (payload != null) {
                    // tagA is tested before tagB, so a payload holding both gets tagA's label. A
                    // missing or unparsable payload leaves the type empty.
                    if (payload.hasTag(CommandPayload.tagA)) {
                        challengeType = StringDecoder.decodeWithThreeKeys("",
                            (XorSeedDelta.seed() xor 0x4199d25b).toChar(), (XorSeedAlpha.seed() xor 0x13f10f10).toChar(),
                            (XorSeedAlpha.seed() xor 0x13f10fce).toChar())
                    } else if (payload.hasTag(CommandPayload.tagB)) {
                        challengeType = StringDecoder.decodeWithTwoKeys("",
                            (XorSeedAlpha.seed() xor 0x13f10f51).toChar(), (XorSeedDelta.seed() xor 0x4199d286).toChar())
                    }
                }

                // Format arguments are, in order: prefix, challenge type, P2 (header[3]) and the
                // data as hex.
                return String.format(
                    StringDecoder.decodeWithThreeKeys("", (XorSeedDelta.seed() xor 0x4199d293).toChar(),
                        (XorSeedDelta.seed() xor 0x4199d299).toChar(), (XorSeedAlpha.seed() xor 0x13f10fc8).toChar()),
                    prefix,
                    challengeType,
                    command.header[3],
                    HexUtils.toHex(command.data)
                )
            }
        }

        // GET DATA
        run {
            // Stays empty unless the data exists and starts with one of the two known tags, so
            // other GET DATA bodies print only the label.
            var tagDesc = ""
            val expected: ApduCommand = SeosApduFactory.getDataCommand(emptyBytes)
            if (headersPrefixMatch(expected, command)) {
                if (hasData(command)) {
                    val bytes = command.data
                    // After tagPrimary, two bytes are skipped before the hex. For data 5C 02 AB
                    // CD, only AB CD is shown. A one-byte body makes copyOfRange(2, 1) throw
                    // IllegalArgumentException, which describeCommand reports as a failure.
                    if (bytes[0].toInt() == tagPrimary) {
                        val sb = StringBuilder(
                            StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d243).toChar(),
                                (XorSeedGamma.seed() xor 0x6e682fe2).toChar())
                        ).append(HexUtils.toHex(bytes.copyOfRange(2, bytes.size)))
                        tagDesc = sb.toString()
                    } else if (bytes[0].toInt() == tagSecondary) {
                        val sb = StringBuilder(
                            StringDecoder.decodeWithTwoKeys("", (XorSeedBeta.seed() xor 0x26bf27c7).toChar(),
                                (XorSeedBeta.seed() xor 0x26bf2761).toChar())
                        ).append(HexUtils.toHex(bytes.copyOfRange(1, bytes.size)))
                        tagDesc = sb.toString()
                    }
                }
                return prefix + StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682fb1).toChar(),
                    (XorSeedDelta.seed() xor 0x4199d28e).toChar()) + tagDesc
            }
        }

        // PUT DATA
        run {
            val expected: ApduCommand = SeosApduFactory.putDataCommand()
            if (headersPrefixMatch(expected, command)) {
                // Describes only the first TLV object in the data. An empty result means no data
                // or a read failure, and then no separator is added.
                val decoded = describeObject(command)
                val rest =
                    if (decoded.isEmpty()) {
                        ""
                    } else {
                        StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d20b).toChar(),
                            (XorSeedGamma.seed() xor 0x6e682fe7).toChar()) + decoded
                    }
                return prefix + StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d29d).toChar(),
                    (XorSeedAlpha.seed() xor 0x13f10fcc).toChar()) + rest
            }
        }

        // AMR
        run {
            val expected: ApduCommand = SeosApduFactory.amrCommand()
            if (headersPrefixMatch(expected, command)) {
                // AMR data is printed as raw hex without parsing.
                return prefix + StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10f5f).toChar(),
                    (XorSeedBeta.seed() xor 0x26bf2767).toChar()) + HexUtils.toHex(command.data)
            }
        }

        // REMOVE APP
        run {
            // Placeholder OID argument, because only the reference header is compared.
            val expected: ApduCommand = SeosApduFactory.removeApplicationCommand(emptyOid)
            if (headersPrefixMatch(expected, command)) {
                val label = StringDecoder.decodeWithThreeKeys("", (XorSeedGamma.seed() xor 0x6e682f7e).toChar(),
                    (XorSeedGamma.seed() xor 0x6e682f51).toChar(), (XorSeedDelta.seed() xor 0x4199d28f).toChar())
                return prefix + label + describeTlvBytes(command.data)
            }
        }

        // GET RESPONSE
        run {
            val expected: ApduCommand =
                SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING)
            if (headersPrefixMatch(expected, command)) {
                var explicit = ""

                // Le may be absent. In that case the explicit length text stays empty and only the
                // label is printed.
                val le = command.le
                if (le != null) {
                    explicit = String.format(
                        StringDecoder.decodeWithThreeKeys("", (XorSeedGamma.seed() xor 0x6e682fd7).toChar(),
                            (XorSeedBeta.seed() xor 0x26bf276b).toChar(), (XorSeedBeta.seed() xor 0x26bf2765).toChar()),
                        le
                    )
                }

                return prefix + StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10fb3).toChar(),
                    (XorSeedGamma.seed() xor 0x6e682fef).toChar()) + explicit
            }
        }

        // ACTIVATE ADF
        run {
            val expected: ApduCommand =
                SeosApduFactory.activateAdfCommand(emptyOid.seosData(), false)
            // Full header equality, not a prefix match, so the P2 byte must agree with the
            // reference too.
            if (headersEqual(expected, command)) {
                val label = StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10f18).toChar(),
                    (XorSeedDelta.seed() xor 0x4199d288).toChar())
                return prefix + label + describeTlvBytes(command.data)
            }
        }

        // ACTIVATE GLOBAL
        run {
            val expected: ApduCommand = SeosApduFactory.activateGlobal()
            // Full header equality keeps this apart from the one-time variant below. If they
            // differ only after P1, a prefix match would report both under this label.
            if (headersEqual(expected, command)) {
                return prefix + StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10f74).toChar(),
                    (XorSeedAlpha.seed() xor 0x13f10fcb).toChar())
            }
        }

        // ACTIVATE GLOBAL (once)
        run {
            val expected: ApduCommand = SeosApduFactory.activateGlobalOneTime()
            if (headersEqual(expected, command)) {
                return prefix + StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10f9e).toChar(),
                    (XorSeedAlpha.seed() xor 0x13f10fc6).toChar())
            }
        }

        // DEACTIVATE ADF
        run {
            val expected: ApduCommand =
                SeosApduFactory.deactivateAdfCommand(emptyOid.seosData(), false)
            // Like ACTIVATE ADF, an exact header match is needed before the data is read as TLV.
            if (headersEqual(expected, command)) {
                val label = StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682f18).toChar(),
                    (XorSeedDelta.seed() xor 0x4199d28c).toChar())
                return prefix + label + describeTlvBytes(command.data)
            }
        }

        // DEACTIVATE GLOBAL
        run {
            val expected: ApduCommand = SeosApduFactory.deactivateGlobalCommand()
            if (headersEqual(expected, command)) {
                return prefix + StringDecoder.decodeWithThreeKeys("", (XorSeedAlpha.seed() xor 0x13f10f2c).toChar(),
                    (XorSeedGamma.seed() xor 0x6e682f5f).toChar(), (XorSeedDelta.seed() xor 0x4199d28a).toChar())
            }
        }

        // AKE
        run {
            val expected: ApduCommand = SeosApduFactory.akeCommand(keyRef)
            if (headersPrefixMatch(expected, command)) {
                val payload = parseCommandPayload(command)
                var challengeType = ""
                // The sequence and key text is added only when the payload has tag 0xA0 and tagA;
                // otherwise the type stays empty. Each value is cut to its first 16 hex
                // characters. A value whose hex is shorter makes substring throw, which
                // describeCommand turns into its failure text.
                if (payload != null && payload.hasTag(SeosTag(0xA0))) {
                    if (payload.hasTag(CommandPayload.tagA)) {
                        val sequenceBytes = payload.tagValue(SeosTag(0xA0))
                        val keyBytes = payload.tagValue(CommandPayload.tagA)
                        challengeType = StringBuilder(
                            StringDecoder.decodeWithThreeKeys("", (XorSeedBeta.seed() xor 0x26bf27eb).toChar(),
                                (XorSeedBeta.seed() xor 0x26bf27aa).toChar(), (XorSeedAlpha.seed() xor 0x13f10fcd).toChar())
                        )
                            .append(HexUtils.toHex(sequenceBytes).substring(0, 16))
                            .append(
                                StringDecoder.decodeWithTwoKeys("", (XorSeedBeta.seed() xor 0x26bf2791).toChar(),
                                    (XorSeedBeta.seed() xor 0x26bf276d).toChar())
                            )
                            .append(
                                StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d263).toChar(),
                                    (XorSeedBeta.seed() xor 0x26bf2766).toChar())
                            )
                            .append(HexUtils.toHex(keyBytes).substring(0, 16))
                            .append(
                                StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d208).toChar(),
                                    (XorSeedGamma.seed() xor 0x6e682fe6).toChar())
                            )
                            .toString()
                    }
                }

                // Format arguments are the prefix, the optional sequence and key text, and P2
                // (header[3]).
                return String.format(
                    StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d289).toChar(),
                        (XorSeedGamma.seed() xor 0x6e682fe1).toChar()),
                    prefix,
                    challengeType,
                    command.header[3]
                )
            }
        }

        // GENERAL AUTHENTICATE (ECC)
        run {
            val expected: ApduCommand =
                SeosApduFactory.generalAuthenticateEcc(keyRef)
            if (headersPrefixMatch(expected, command)) {
                val payload = parseCommandPayload(command)
                var kind = ""
                if (payload != null) {
                    // tagA wins over tagC when both are present. Each shows only its first 16 hex
                    // characters, and shorter values throw as in the AKE block.
                    if (payload.hasTag(CommandPayload.tagA)) {
                        kind = StringBuilder(
                            StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d2b3).toChar(),
                                (XorSeedAlpha.seed() xor 0x13f10fce).toChar())
                        )
                            .append(HexUtils.toHex(payload.tagValue(CommandPayload.tagA)).substring(0, 16))
                            .append(
                                StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d21c).toChar(),
                                    (XorSeedBeta.seed() xor 0x26bf2762).toChar())
                            )
                            .toString()
                    } else if (payload.hasTag(CommandPayload.tagC)) {
                        kind = StringBuilder(
                            StringDecoder.decodeWithThreeKeys("", (XorSeedDelta.seed() xor 0x4199d21f).toChar(),
                                (XorSeedGamma.seed() xor 0x6e682f4f).toChar(), (XorSeedBeta.seed() xor 0x26bf2767).toChar())
                        )
                            .append(HexUtils.toHex(payload.tagValue(CommandPayload.tagC)).substring(0, 16))
                            .append(
                                StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682f9d).toChar(),
                                    (XorSeedGamma.seed() xor 0x6e682fe3).toChar())
                            )
                            .toString()
                    }
                }

                return String.format(
                    StringDecoder.decodeWithTwoKeys("", (XorSeedBeta.seed() xor 0x26bf27db).toChar(),
                        (XorSeedDelta.seed() xor 0x4199d28a).toChar()),
                    prefix,
                    kind,
                    command.header[3]
                )
            }
        }

        // GENERAL AUTHENTICATE (ECC, terminal mode)
        run {
            val expected: ApduCommand =
                SeosApduFactory.generalAuthenticateEccTerminalMode(keyRef)
            // Reached only when no earlier block matched. The exact comparison of the whole data
            // hex with a fixed string comes before the tag checks, so that body gets its own label
            // even if it also holds tagA or tagC.
            if (headersPrefixMatch(expected, command)) {
                var kind = ""
                val payload = parseCommandPayload(command)
                if (payload != null) {
                    val hex = HexUtils.toHex(command.data)
                    if (StringDecoder.decodeWithThreeKeys("", (XorSeedBeta.seed() xor 0x26bf2782).toChar(),
                            (XorSeedBeta.seed() xor 0x26bf27f1).toChar(), (XorSeedDelta.seed() xor 0x4199d28e).toChar()) == hex
                    ) {
                        kind = StringDecoder.decodeWithTwoKeys("", (XorSeedBeta.seed() xor 0x26bf2763).toChar(),
                            (XorSeedGamma.seed() xor 0x6e682fe6).toChar())
                    } else if (payload.hasTag(CommandPayload.tagA)) {
                        kind = StringBuilder(
                            StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d23c).toChar(),
                                (XorSeedAlpha.seed() xor 0x13f10fcc).toChar())
                        )
                            .append(HexUtils.toHex(payload.tagValue(CommandPayload.tagA)).substring(0, 16))
                            .append(
                                StringDecoder.decodeWithThreeKeys("", (XorSeedAlpha.seed() xor 0x13f10fa2).toChar(),
                                    (XorSeedDelta.seed() xor 0x4199d28d).toChar(), (XorSeedGamma.seed() xor 0x6e682fe2).toChar())
                            )
                            .toString()
                    } else if (payload.hasTag(CommandPayload.tagC)) {
                        kind = StringBuilder(
                            StringDecoder.decodeWithTwoKeys("", (XorSeedBeta.seed() xor 0x26bf27d1).toChar(),
                                (XorSeedAlpha.seed() xor 0x13f10fcd).toChar())
                        )
                            .append(HexUtils.toHex(payload.tagValue(CommandPayload.tagC)).substring(0, 16))
                            .append(
                                StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682fb5).toChar(),
                                    (XorSeedDelta.seed() xor 0x4199d28a).toChar())
                            )
                            .toString()
                    }
                }

                return String.format(
                    StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682fea).toChar(),
                        (XorSeedAlpha.seed() xor 0x13f10fca).toChar()),
                    prefix,
                    kind,
                    command.header[3]
                )
            }
        }

        // ADMIN SELECT ADF
        run {
            // The placeholder AID list keeps only the header relevant. The data is read as TLV and
            // the OIDs are listed.
            val expected: ApduCommand =
                SeosApduFactory.adminSelectAdfCommand(adfAidList)
            if (headersPrefixMatch(expected, command)) {
                val label = StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682f87).toChar(),
                    (XorSeedAlpha.seed() xor 0x13f10fcf).toChar())
                return prefix + label + describeTlvBytes(command.data)
            }
        }

        // CLEAR FILE SYSTEM
        run {
            val expected: ApduCommand = SeosApduFactory.clearFileSystemCommand()
            if (headersPrefixMatch(expected, command)) {
                return prefix + StringDecoder.decodeWithTwoKeys("", (XorSeedAlpha.seed() xor 0x13f10f75).toChar(),
                    (XorSeedDelta.seed() xor 0x4199d28d).toChar())
            }
        }

        // INITIALIZE FILE SYSTEM, otherwise the raw command
        run {
            val expected: ApduCommand =
                SeosApduFactory.initializeFileSystemCommand(ByteArray(0))
            // Catch-all: a command matching no reference prints a fixed label and its full hex,
            // header included. An INITIALIZE FILE SYSTEM match prints only its data hex.
            val rest: String =
                if (!headersPrefixMatch(expected, command)) {
                    (StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d26b).toChar(),
                        (XorSeedAlpha.seed() xor 0x13f10fcf).toChar())
                            + command.toHexString())
                } else {
                    (StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d2ac).toChar(),
                        (XorSeedGamma.seed() xor 0x6e682fe1).toChar()) + HexUtils.toHex(command.data))
                }
            return prefix + rest
        }
    }

    /**
     * Reads TLV objects from the bytes and joins the dotted identifier of each OID with a fixed
     * separator; other objects add nothing. generateSequence is lazy, so the first try only guards
     * the SeosInputStream constructor. Read errors surface during joinToString, which is why that
     * call has its own IOException catch with the same fallback text. Exceptions other than
     * IOException reach describeCommand.
     */
    private fun describeTlvBytes(bytes: ByteArray): String {
        val objects = try {
            val stream = SeosInputStream(bytes)
            // Reads objects until readObject returns null. Each object is read once as the joined
            // sequence is iterated.
            generateSequence { stream.readObject() }
                .mapNotNull { obj: SeosObject ->
                    if (obj is Oid) {
                        // Two OIDs A and B give "A", the separator and "B" in stream order.
                        describeOidTlv(obj)
                    } else {
                        // Objects other than OIDs are left out of the description
                        StringDecoder.decodeWithTwoKeys("", (XorSeedGamma.seed() xor 0x6e682f1d).toChar(),
                            (XorSeedGamma.seed() xor 0x6e682fe4).toChar())
                        obj.toDisplayString()
                        null
                    }
                }
        } catch (e: IOException) {
            return StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d238).toChar(),
                (XorSeedBeta.seed() xor 0x26bf2760).toChar())
        }
        val separator = StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d2ed).toChar(),
            (XorSeedAlpha.seed() xor 0x13f10fc8).toChar())
        return try {
            objects.joinToString(separator)
        } catch (e: IOException) {
            StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d238).toChar(),
                (XorSeedBeta.seed() xor 0x26bf2760).toChar())
        }
    }

    /**
     * Reads only the first object of the command data and formats its tag number and value as hex.
     * Returns an empty string when there is no data or the read fails with IOException.
     */
    private fun describeObject(command: ApduCommand): String {
        val obj = parseCommandObject(command)
        val desc =
            if (obj != null) {
                String.format(
                    StringDecoder.decodeWithTwoKeys("", (XorSeedDelta.seed() xor 0x4199d209).toChar(),
                        (XorSeedGamma.seed() xor 0x6e682fe4).toChar()),
                    obj.seosTag().tag(),
                    HexUtils.toHex(obj.seosData())
                )
            } else {
                ""
            }
        return desc
    }

    /**
     * TLV-encodes the OID and parses it with BouncyCastle, whose id is the dotted decimal form. An
     * encoding BouncyCastle rejects throws IllegalArgumentException, which is not caught here or
     * in describeTlvBytes.
     */
    private fun describeOidTlv(oid: Oid): String {
        return ASN1ObjectIdentifier.getInstance(oid.tlvEncode()).id
    }

    private fun hasData(command: ApduCommand): Boolean {
        // Null data and zero-length data both count as no data, so the callers never index into an
        // empty array.
        return command.data != null && !command.data.isEmpty()
    }

    /**
     * Returns true when the full headers match, or else when only the first three bytes (CLA, INS,
     * P1) agree. The reference is rebuilt with the incoming command's secure-messaging and
     * chaining flags, so it carries the same flags as the command. Example: a command header 00 A4
     * 04 00 against a reference 00 A4 04 0C fails the exact test but passes on the three-byte
     * prefix. Both headers must have at least three bytes.
     */
    private fun headersPrefixMatch(
        first: ApduCommand,
        second: ApduCommand
    ): Boolean {
        val firstCopy = first.copyWithoutData(
            second.usesSecureMessaging(),
            second.isChained()
        )
        val firstHeader = firstCopy.header
        val secondHeader = second.header
        if (secondHeader.contentEquals(firstHeader)) {
            return true
        }
        // Otherwise only CLA, INS and P1 have to agree
        val firstPrefix = byteArrayOf(
            firstHeader[0],
            firstHeader[1],
            firstHeader[2]
        )
        val secondPrefix = byteArrayOf(
            secondHeader[0],
            secondHeader[1],
            secondHeader[2]
        )
        return firstPrefix.contentEquals(secondPrefix)
    }

    /**
     * Strict form of headersPrefixMatch. It uses the same flag-matched reference copy but requires
     * every header byte to agree.
     */
    private fun headersEqual(first: ApduCommand, second: ApduCommand): Boolean {
        val firstCopy = first.copyWithoutData(
            second.usesSecureMessaging(),
            second.isChained()
        )
        val firstHeader = firstCopy.header
        return second.header.contentEquals(firstHeader)
    }

    /**
     * Returns the first TLV object of the data, or null when there is no data or reading throws
     * IOException. Other exceptions propagate to describeCommand.
     */
    private fun parseCommandObject(command: ApduCommand): SeosObject? {
        if (hasData(command)) {
            return try {
                SeosInputStream(command.data).readObject()
            } catch (e: IOException) {
                null
            }
        }
        return null
    }

    /**
     * Any parse exception becomes null, so the AKE, challenge and authenticate blocks fall back to
     * an empty type label instead of failing the whole description.
     */
    private fun parseCommandPayload(command: ApduCommand): CommandPayload? {
        if (hasData(command)) {
            return try {
                CommandPayload.parse(command.data)
            } catch (ignored: Exception) {
                null
            }
        }
        return null
    }
}
