/*
 * Describes the layout of FIDO TLV messages for the TlvCodec base. It maps 16-bit tags to FidoTag
 * constants, decides which tags hold nested TLV children, and turns known value layouts into
 * readable text when a structure is printed. isComposite and tag both work on the unsigned tag
 * value. printValue uses tag to pick a decoder, appends the decoded fields, and then defers to the
 * base printout. The class holds no fields, so the shared instance carries no per-use state.
 */
package com.mellarel.security.mobileaccess;

import com.mellarel.security.libtlv.ByteReader;
import com.mellarel.security.libtlv.TlvCodec;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * FidoTagMetadata represents the arrangement knowledge about FIDO protocol data.
 */
class FidoTagMetadata extends TlvCodec<FidoTag>
{
	/**
	 * Single shared codec description; since the class has no fields, one instance serves every
	 * caller.
	 */
	static final FidoTagMetadata instance = new FidoTagMetadata();

	/**
	 * A tag is composite when bit 0x1000 is set. For example 0x3e01 (0x2000|0x1000|0xe01) is
	 * composite, while 0x2e05 and 0xa011 have that bit clear and are leaves. 0x9005 and 0x9006
	 * also have the bit set (0x8000|0x1000|n), so they are excluded explicitly and treated as
	 * leaves.
	 */
	@Override
	public boolean isComposite(short tag)
	{
		// The tag arrives as a signed short, so tags such as 0x9005 are negative. Converting to an
		// unsigned int keeps the mask and the comparisons with unsigned constants correct.
		int unsignedTag = ByteReader.unsignedShort(tag);
		return ((unsignedTag & 0x1000) != 0) &&
			(unsignedTag != 0x9005) &&   // CUSTOM_FIDO_FACET_ID
			(unsignedTag != 0x9006);     // CUSTOM_FIDO_FACET_ID_NO_NEWLINE
	}

	/**
	 * Returns null for any tag not listed. printValue relies on that null to skip the detailed
	 * decoding.
	 */
	@Override
	public FidoTag tag(short tag)
	{
		// Case labels such as 0x8001 or 0xa015 exceed Short.MAX_VALUE, so the match must be made
		// on the unsigned value rather than on the raw short.
		switch (ByteReader.unsignedShort(tag))
		{
			case 0x2e05:                return FidoTag.ATTESTATION_CERT;
			case 0x2e06:                return FidoTag.SIGNATURE;
			case 0x2e09:                return FidoTag.KEYID;
			case 0x2e0a:                return FidoTag.FINAL_CHALLENGE;
			case 0x2e0b:                return FidoTag.AAID;
			case 0x2e0c:                return FidoTag.PUB_KEY;
			case 0x2e0d:                return FidoTag.COUNTERS;
			case 0x2e0e:                return FidoTag.ASSERTION_INFO;
			case 0x2e0f:                return FidoTag.AUTHENTICATOR_NONCE;
			case 0x2e10:                return FidoTag.TRANSACTION_CONTENT_HASH;
			case 0x2e11:                return FidoTag.EXTENSION;
			case 0x2e12:                return FidoTag.EXTENSION2;
			case 0x2e13:                return FidoTag.EXTENSION_ID;
			case 0x2e14:                return FidoTag.EXTENSION_DATA;
			case 0x3e01:                return FidoTag.REG_ASSERTION;
			case 0x3e02:                return FidoTag.AUTH_ASSERTION;
			case 0x3e03:                return FidoTag.KRD;
			case 0x3e04:                return FidoTag.SIGNED_DATA;
			case 0x3e07:                return FidoTag.ATTESTATION_BASIC_FULL;
			case 0x3e08:                return FidoTag.ATTESTATION_BASIC_SURROGATE;
			case 0x8001:                return FidoTag.CUSTOM_USER_ID;
			case 0x8002:                return FidoTag.CUSTOM_ACCESS_DECISION;
			case 0x8003:                return FidoTag.CUSTOM_MOBILE_READER_ACCESS_DECISION;
			case 0x8008:                return FidoTag.CUSTOM_OVERRIDE_ID;
			case 0x800a:                return FidoTag.CUSTOM_OVERRIDE_SUCCEEDED;
			case 0x800c:                return FidoTag.CUSTOM_OVERRIDE_NAME;
			case 0x8016:                return FidoTag.NFC_FACILITY_ID;
			case 0x8017:                return FidoTag.NFC_DOOR_NAME;
			case 0x8018:                return FidoTag.NFC_CONNECTION_ID;
			case 0x8019:                return FidoTag.NFC_SECOND_FACTOR;
			case 0x9003:                return FidoTag.CUSTOM_FIDO_AUTH_REQUEST;
			case 0x9004:                return FidoTag.CUSTOM_FIDO_AUTH_RESPONSE;
			case 0x9005:                return FidoTag.CUSTOM_FIDO_FACET_ID;
			case 0x9006:                return FidoTag.CUSTOM_FIDO_FACET_ID_NO_NEWLINE;
			case 0x9007:                return FidoTag.CUSTOM_OVERRIDE_REQUEST;
			case 0x9009:                return FidoTag.CUSTOM_OVERRIDE_RESPONSE;
			case 0x900b:                return FidoTag.CUSTOM_OVERRIDE_DETAIL;
			case 0x9015:                return FidoTag.NFC_CONFIG_PACKET;
			case 0xa011:                return FidoTag.CUSTOM_VERSION;
			case 0xa012:                return FidoTag.CUSTOM_CHALLENGE;
			case 0xa013:                return FidoTag.CUSTOM_SIMPLE_POLICY;
			case 0xa014:                return FidoTag.CUSTOM_CHALLENGE_FINAL;
			case 0xa015:                return FidoTag.CUSTOM_SIMPLE_POLICY_WITH_AAID;
			default:                    return null;
		}
	}

	/**
	 * Appends a decoded line only when the tag is known and the value length matches an expected
	 * layout. Any other tag, or a value of the wrong length, prints nothing here. In every case
	 * the base printout is appended afterwards.
	 */
	@Override
	public void printValue(short tag, byte[] value, StringBuilder out, int indent)
	{
		FidoTag fidoTag = tag(tag);
		if (fidoTag != null)
		{
			switch (fidoTag)
			{
				case AAID:
				case EXTENSION_ID:
				case CUSTOM_OVERRIDE_NAME:
				case CUSTOM_FIDO_FACET_ID:
				case CUSTOM_FIDO_FACET_ID_NO_NEWLINE:
					// These tags carry text, so the raw bytes are shown as a UTF-8 string instead
					// of being split into fields.
					out.append(String.format(Locale.US, "%svalue=%s\n",
						TlvCodec.stringRepeating(' ', indent),
						new String(value, StandardCharsets.UTF_8)));
					break;

				case CUSTOM_SIMPLE_POLICY_WITH_AAID:
					// Only a 4-byte value is converted to an AAID string.
					if (value.length == 4) {
						out.append(String.format(Locale.US, "%saaid=%s\n",
							TlvCodec.stringRepeating(' ', indent),
							DefaultFidoService.strippedAaidHexBytesToAaidString(value)));
					}
					break;

				case CUSTOM_SIMPLE_POLICY:
					if (value.length == 6) {
						// The 6-byte layout is a 4-byte verification field at offset 0 followed by
						// a 2-byte protection field at offset 4.
						out.append(String.format(Locale.US, "%sverification=0x%08X, protection=0x%04X\n",
							TlvCodec.stringRepeating(' ', indent),
							ByteReader.readInt(value, 0),
							ByteReader.readShort(value, 4)));
					}
					break;

				case CUSTOM_VERSION:
					if (value.length == 4) {
						// The 4-byte layout is two 2-byte fields, major at offset 0 and minor at
						// offset 2.
						out.append(String.format(Locale.US, "%smajor=%d, minor=%d\n",
							TlvCodec.stringRepeating(' ', indent),
							ByteReader.readShort(value, 0),
							ByteReader.readShort(value, 2)));
					}
					break;

				case CUSTOM_ACCESS_DECISION:
					if (value.length == 1) {
						final AccessDecision decision = AccessDecision.parse(value[0]);
						out.append(String.format(Locale.US, "%sdecision=%s\n",
							TlvCodec.stringRepeating(' ', indent), decision));
					}
					break;

				case CUSTOM_MOBILE_READER_ACCESS_DECISION:
					// Byte 0 is the access mode and byte 1 is the decision.
					if (value.length == 2) {
						final AccessMode mode = AccessMode.parse(value[0]);
						final AccessDecision decision = AccessDecision.parse(value[1]);
						out.append(String.format(Locale.US, "%smode=%s, decision=%s\n",
							TlvCodec.stringRepeating(' ', indent), mode, decision));
					}
					break;

				case ASSERTION_INFO:
					// The 5-byte layout is a 2-byte authVersion, a 1-byte authMode at offset 2 and
					// a 2-byte sigAlg at offset 3. The 7-byte form adds a 2-byte pubKeyAlg at
					// offset 5. authMode is printed as a signed byte.
					if (value.length == 5) {
						out.append(String.format(Locale.US, "%sauthVersion=%d, authMode=%d, sigAlg=0x%04X\n",
							TlvCodec.stringRepeating(' ', indent),
							ByteReader.readShort(value, 0),
							value[2],
							ByteReader.readShort(value, 3)));
					}
					else if (value.length == 7) {
						out.append(String.format(Locale.US, "%sauthVersion=%d, authMode=%d, sigAlg=0x%04X, pubKeyAlg=0x%04X\n",
							TlvCodec.stringRepeating(' ', indent),
							ByteReader.readShort(value, 0),
							value[2],
							ByteReader.readShort(value, 3),
							ByteReader.readShort(value, 5)));
					}
					break;

				case COUNTERS:
					// A 4-byte value holds signCount only; an 8-byte value holds signCount at
					// offset 0 and regCount at offset 4.
					if (value.length == 4) {
						out.append(String.format(Locale.US, "%ssignCount=%d\n",
							TlvCodec.stringRepeating(' ', indent),
							ByteReader.readInt(value, 0)));
					}
					else if (value.length == 8) {
						out.append(String.format(Locale.US, "%ssignCount=%d, regCount=%d\n",
							TlvCodec.stringRepeating(' ', indent),
							ByteReader.readInt(value, 0),
							ByteReader.readInt(value, 4)));
					}
					break;
			}
		}
		// Runs after any decoded line, so the extra fields appear ahead of the base printout.
		super.printValue(tag, value, out, indent);
	}
}
