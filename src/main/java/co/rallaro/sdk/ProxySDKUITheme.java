package co.rallaro.sdk;

public class ProxySDKUITheme {
}
