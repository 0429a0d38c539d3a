package co.rallaro.sdk.api.cards.health;

public class HealthCard {
}
