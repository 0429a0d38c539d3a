/*
 * Maps a dotted OID string to a readable name; AsnObject's dump uses it to annotate decoded OBJECT
 * IDENTIFIER contents. Lookup is by exact text, so the input must be in the form decodeOid
 * produces: decimal arcs joined by dots, with no leading or trailing dot.
 */
package com.mellarel.security.libasn;

/**
 * Mappings of oids to names.
 */
public class OidNames {
    /**
     * Returns null for any OID not listed, and the dump then prints the dotted form alone. A null
     * argument throws NullPointerException, as any switch on a String does.
     */
    public static String nameForOid(String oid) {
        // Parent arcs such as 2.5.4, 2.5.29 and 1.2.840.113549 are mapped too, so a prefix on its
        // own also gets a name. The order of cases doesn't matter, since each label matches only
        // its exact string.
        switch (oid) {
            case "2.5.4.3":
                return "commonName";
            case "2.5.4.4":
                return "surname";
            case "2.5.4":
                return "attributeType";
            case "2.5.4.6":
                return "countryName";
            case "2.5.4.8":
                return "stateOrProvinceName";
            case "2.5.4.7":
                return "localityName";
            case "2.5.4.9":
                return "streetAddress";
            case "2.5.4.10":
                return "organizationName";
            case "2.5.4.11":
                return "organizationalUnitName";
            // The entries under 1.2.999 form their own tree of nested arcs, with each level named
            // separately.
            case "1.2.999":
                return "nz";
            case "1.2.999.6":
                return "acme";
            case "1.2.999.6.7":
                return "acmeDigitalId";
            case "1.2.999.6.7.1":
                return "acmeDigitalIdContainer";
            case "1.2.999.6.7.2":
                return "acmeDigitalIdName";
            case "1.2.999.6.7.3":
                return "acmeDigitalIdActivationTime";
            case "1.2.999.6.7.4":
                return "acmeDigitalIdExpiryTime";
            case "1.2.999.6.7.5":
                return "acmeDigitalIdStatus";
            case "1.2.999.6.7.5.1":
                return "acmeDigitalIdStatusValue";
            case "1.2.999.6.7.5.2":
                return "acmeDigitalIdStatusType";
            case "1.2.999.6.7.6":
                return "acmeDigitalIdFrontSide";
            case "1.2.999.6.7.7":
                return "acmeDigitalIdRearSide";
            case "1.2.999.6.9":
                return "acmeE2e";
            case "1.2.999.6.9.1":
                return "acmeE2eEncryptedPacket";
            case "1.2.999.6.9.1.1":
                return "acmeE2eEphemeralKey";
            case "1.2.999.6.9.1.2":
                return "acmeE2eIV";
            case "1.2.999.6.9.1.3":
                return "acmeE2eCipherText";
            case "1.2.999.6.9.1.4":
                return "acmeE2eHmac";
            case "2.5.4.5":
                return "serialNumber";
            case "1.2.840.113549.1":
                return "pkcs";
            case "1.2.840.113549.1.9":
                return "pkcs9";
            case "1.2.840.113549.1.9.1":
                return "emailAddress";
            case "1.2.840.113549.1.1.1":
                return "rsaEncryption";
            case "1.2.840.113549.1.1":
                return "pkcs1";
            case "1.2.840.113549.1.1.11":
                return "sha256WithRSAEncryption";
            case "1.2.840.113549":
                return "rsa";
            case "2.5.29.19":
                return "basicConstraints";
            case "2.5.29.15":
                return "keyUsage";
            case "2.5.29.14":
                return "subjectKeyIdentifier";
            case "2.5.29.35":
                return "authorityKeyIdentifier";
            case "2.5.29":
                return "certificateExtension";
            case "2.5.29.17":
                return "subjectAltName";
            case "2.5.29.18":
                return "issuerAltName";
        }

        return null;
    }
}
