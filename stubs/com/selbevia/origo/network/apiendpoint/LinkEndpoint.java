// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.network.apiendpoint;

/** A GET of a link the key server handed out. */
public class LinkEndpoint {
    private final String mLink;

    public LinkEndpoint(String link) {
        mLink = link;
    }

    public String getLink() {
        return mLink;
    }
}
