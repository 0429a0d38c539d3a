package co.rallaro.sdk.api.http;

public class OAuthException {
}
