/*
 * Holds a list of CommandToken items, null until set.
 */
package co.rallaro.sdk.api;

import java.util.List;

public class TokensResponse {
    public List<CommandToken> items;
}
