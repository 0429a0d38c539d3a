/*
 * Holds a list of Card items (subclasses of Card), null until set.
 */
package co.rallaro.sdk.api.cards;

import co.rallaro.sdk.api.Card;
import java.util.List;

public class CardsResponse {
    public List<Card> items;
}
