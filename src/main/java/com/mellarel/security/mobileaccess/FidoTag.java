/*
 * Enumerates the TLV tag codes used to build and parse FIDO protocol messages, including custom
 * and NFC tags, and exposes each code as a 16-bit value through TlvTag. The static create and
 * parse helpers forward to the shared FidoTagMetadata instance, which produces TlvNode trees keyed
 * by these tags.
 */
package com.mellarel.security.mobileaccess;

import com.mellarel.security.libtlv.TlvNode;
import com.mellarel.security.libtlv.TlvTag;

import java.util.List;

enum FidoTag implements TlvTag {
    REG_ASSERTION(0x3e01),
    AUTH_ASSERTION(0x3e02),
    KRD(0x3e03),
    SIGNED_DATA(0x3e04),
    ATTESTATION_CERT(0x2e05),
    SIGNATURE(0x2e06),
    ATTESTATION_BASIC_FULL(0x3e07),
    ATTESTATION_BASIC_SURROGATE(0x3e08),
    KEYID(0x2e09),
    FINAL_CHALLENGE(0x2e0a),
    AAID(0x2e0b),
    PUB_KEY(0x2e0c),
    COUNTERS(0x2e0d),
    ASSERTION_INFO(0x2e0e),
    AUTHENTICATOR_NONCE(0x2e0f),
    TRANSACTION_CONTENT_HASH(0x2e10),
    EXTENSION(0x2e11),
    EXTENSION2(0x2e12),
    EXTENSION_ID(0x2e13),
    EXTENSION_DATA(0x2e14),
    
    //Custom tags.
    CUSTOM_VERSION(0xa011),
    CUSTOM_CHALLENGE(0xa012),
    CUSTOM_SIMPLE_POLICY(0xa013),
    CUSTOM_CHALLENGE_FINAL(0xa014),
    CUSTOM_SIMPLE_POLICY_WITH_AAID(0xa015),
    CUSTOM_USER_ID(0x8001),
    CUSTOM_ACCESS_DECISION(0x8002),
    CUSTOM_MOBILE_READER_ACCESS_DECISION(0x8003),
    CUSTOM_FIDO_AUTH_REQUEST(0x9003),
    CUSTOM_FIDO_AUTH_RESPONSE(0x9004),
    CUSTOM_FIDO_FACET_ID(0x9005),
    CUSTOM_FIDO_FACET_ID_NO_NEWLINE(0x9006),
    CUSTOM_OVERRIDE_ID(0x8008),
    CUSTOM_OVERRIDE_SUCCEEDED(0x800a),
    CUSTOM_OVERRIDE_NAME(0x800c),
    CUSTOM_OVERRIDE_DETAIL(0x900b),
    CUSTOM_OVERRIDE_REQUEST(0x9007),
    CUSTOM_OVERRIDE_RESPONSE(0x9009),
    NFC_CONFIG_PACKET(0x9015),
    NFC_FACILITY_ID(0x8016),
    NFC_DOOR_NAME(0x8017),
    NFC_CONNECTION_ID(0x8018),
    NFC_SECOND_FACTOR(0x8019);


    FidoTag(final int tag) {
        // The int is narrowed to a short, which keeps its 16-bit pattern; codes of 0x8000 and
        // above become negative, so 0xa011, which is 40977, is stored as -24559.
        rawValue = (short)tag;
    }

    short rawValue;

    @Override
    public short getRawValue() {
        return rawValue;
    }

    /**
     * Overload for a node with child nodes; the byte[] overload below builds a node from raw data
     * instead.
     */
    public static TlvNode<FidoTag> create(final FidoTag tag, final List<TlvNode<FidoTag>> children) {
        return FidoTagMetadata.instance.create(tag, children);
    }

    public static TlvNode<FidoTag> create(final FidoTag tag, final byte[] data) {
        return FidoTagMetadata.instance.create(tag, data);
    }

    /**
     * SafeVarargs is allowed here because the method is static and only passes the generic array
     * on.
     */
    @SafeVarargs
    public static TlvNode<FidoTag> create(final FidoTag tag, final TlvNode<FidoTag>... children) {
        return FidoTagMetadata.instance.create(tag, children);
    }

    /**
     * Turns encoded bytes back into a node tree through the same metadata instance that create
     * uses.
     */
    public static TlvNode<FidoTag> parse(final byte[] data) {
        return FidoTagMetadata.instance.parse(data);
    }
}
