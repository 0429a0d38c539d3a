package co.rallaro.sdk.api;

public interface PresenceListener {
}
