package co.rallaro.sdk.api.cards.access;

public class AccessCard {
}
