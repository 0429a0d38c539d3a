/*
 * Access grant model holding issue, expiry and not-before dates, a token, a public key, tags and
 * capabilities. Its methods check expiry against the device clock and pick unlock capabilities by
 * comparing Capability.type with the two type strings below. Some lookups also require the
 * capability to be enabled, and others do not.
 */
package co.rallaro.sdk.api;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Grant model
 */
public class Grant {

    /**
     * Not final, so any code can reassign these. The capability lookups below read them on each
     * call.
     */
    public static String UNLOCK = "unlock";
    public static String UNLOCK_AUTO = "unlock-auto";

    public String id;
    public Date iat; // Issued At
    public Date exp; // Expires
    public Date nbf; // Not Before
    public String tok; // Token
    public String publicKey; // Public key
    public List<String> tags;
    public List<Capability> capabilities;


    /**
     * Requires exp to be set, since it is dereferenced directly.
     */
    public boolean isExpired() {
        return exp.getTime() < System.currentTimeMillis();
    }

    /**
     * True from 20 seconds before exp onward. For example, with exp 10 s away, exp − 20,000 ms
     * already lies before now, so the result is true.
     */
    public boolean isExpiring() {
        int expiringTime = 1000 * 20; // 20 seconds
        return isExpired() || exp.getTime() - expiringTime < System.currentTimeMillis();
    }

    /**
     * Computes now minus exp. The result is negative while the grant is valid, such as −3,000 when
     * exp is three seconds away, and positive after expiry.
     */
    public long expireTimeRemaining() {
        return System.currentTimeMillis() - this.exp.getTime();
    }

    /**
     * Returns the first enabled capability of type unlock-auto in list order, or null if there is
     * none or the list is null.
     */
    public Capability getUnlockAutoCapability() {
        if (capabilities != null) {
            for (Capability capability : capabilities) {
                if (UNLOCK_AUTO.equals(capability.type) && capability.isCapabilityEnabled())
                    return capability;
            }
        }
        return null;
    }

    /**
     * Takes the first capability of either unlock type in list order, without checking whether it
     * is enabled.
     */
    public Capability getUnlockCapability() {
        if (capabilities != null) {
            for (Capability capability : capabilities) {
                if ((UNLOCK.equals(capability.type) || UNLOCK_AUTO.equals(capability.type))) {
                    return capability;
                }
            }
        }
        return null;
    }

    /**
     * Same as the auto lookup above, but for the plain unlock type.
     */
    public Capability getUnlockManualCapability() {
        if (capabilities != null) {
            for (Capability capability : capabilities) {
                if (UNLOCK.equals(capability.type) && capability.isCapabilityEnabled()) {
                    return capability;
                }
            }
        }
        return null;
    }

    /**
     * Matches the same types as getUnlockCapability and also ignores the enabled flag.
     */
    public boolean hasUnlockCapability() {
        if (capabilities != null) {
            for (Capability capability : capabilities) {
                if (UNLOCK_AUTO.equals(capability.type) || UNLOCK.equals(capability.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Grant[");
        builder.append(String.format(Locale.US,
                "id=%s, iat=%s, exp=%s, nbf=%s, tok=%s, publicKey=%s, ",
                this.id, this.iat, this.exp, this.nbf, this.tok, this.publicKey));

        // Each tag is followed by ", ". A null tag list writes a single ", ".
        builder.append("tags:");
        if (this.tags != null) {
            for (String tag : this.tags) {
                builder.append(tag);
                builder.append(", ");
            }
        } else {
            builder.append(", ");
        }

        if (this.capabilities != null) {
            for (Capability capability : this.capabilities) {
                builder.append(capability.toString());
                builder.append(", ");
            }
        }

        builder.append("]");

        return builder.toString();
    }
}
