package co.rallaro.sdk.api;

import java.util.List;

/** One page of an org's presences; the next page is asked for with nextCursor. */
public class PreFetchResponse {
    public List<Presence> items;
    public String nextCursor;
}
