package co.rallaro.sdk;

public class ProxySDKConfig {
}
