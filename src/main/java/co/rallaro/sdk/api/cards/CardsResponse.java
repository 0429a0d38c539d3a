package co.rallaro.sdk.api.cards;

public class CardsResponse {
}
