package co.rallaro.sdk.api.cards.health;

import co.rallaro.sdk.api.Card;

/** A card of schema "proxy:health". */
public class HealthCard extends Card {
}
