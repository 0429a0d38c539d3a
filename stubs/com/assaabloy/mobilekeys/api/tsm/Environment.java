// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.tsm;

/** A key-service environment: its name, its URL, and the public key that its host's certificate is pinned to. */
public class Environment {
    private final String displayName;
    private final String url;
    private final String publicKey;

    public Environment(String displayName, String url, String publicKey) {
        this.displayName = displayName;
        this.url = url;
        this.publicKey = publicKey;
    }

    public String displayName() {
        return displayName;
    }

    public String url() {
        return url;
    }

    public String host() {
        return java.net.URI.create(url).getHost();
    }

    public String publicKey() {
        return publicKey;
    }
}
