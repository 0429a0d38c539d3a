package co.rallaro.sdk.api.http;

public interface ApiCallback {
}
