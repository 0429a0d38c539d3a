package co.rallaro.sdk.api;

import java.util.Date;

/**
 * Changes a fixture: provisions it to an org, renames it or configures its network; the nonce
 * read from the fixture proves the phone is beside it.
 */
public class FixtureRequest {
    public Name name;
    public String orgId;
    public String presenceId;
    public String model;
    public Network network;
    public final String nonce;
    public final Date nonceCreatedAt;

    public FixtureRequest(String nonce, Date nonceCreatedAt, Network network) {
        this.nonce = nonce;
        this.nonceCreatedAt = nonceCreatedAt;
        this.network = network;
    }

    public FixtureRequest(Name name, String orgId, String presenceId, String model, String nonce, Date nonceCreatedAt) {
        this.name = name;
        this.orgId = orgId;
        this.presenceId = presenceId;
        this.model = model;
        this.nonce = nonce;
        this.nonceCreatedAt = nonceCreatedAt;
    }

    public FixtureRequest(Name name, String nonce, Date nonceCreatedAt) {
        this.name = name;
        this.nonce = nonce;
        this.nonceCreatedAt = nonceCreatedAt;
    }
}
