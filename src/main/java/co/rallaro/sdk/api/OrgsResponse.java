/*
 * Holds a list of Org entries in items, null until set.
 */
package co.rallaro.sdk.api;

import java.util.List;

public class OrgsResponse {
    public List<Org> items;
}
