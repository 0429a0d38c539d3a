package co.rallaro.sdk.api.cards.visitor;

public class VisitorCard {
}
