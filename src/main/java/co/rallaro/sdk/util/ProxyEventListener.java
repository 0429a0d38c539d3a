package co.rallaro.sdk.util;

public interface ProxyEventListener {
}
