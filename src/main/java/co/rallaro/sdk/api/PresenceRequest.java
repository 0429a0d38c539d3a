package co.rallaro.sdk.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Asks the server for a presence, proving this phone read the fixture's nonce just now.
 */
public class PresenceRequest {
    public enum Reason {
        DISCOVER,
        REFRESH
    }

    public final String nonce;
    public final Date nonceCreatedAt;
    public Reason reason;
    public List<String> commands = new ArrayList<>();
    public String publicKey;
    public boolean legacyTokens;

    public PresenceRequest(String nonce, Date nonceCreatedAt) {
        this.nonce = nonce;
        this.nonceCreatedAt = nonceCreatedAt;
    }
}
