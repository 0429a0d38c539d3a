/*
 * Holds a list of Org entries in items, which starts null.
 */
package co.rallaro.sdk.api;

import java.util.List;

public class GroupsResponse {
    public List<Org> items;
}
