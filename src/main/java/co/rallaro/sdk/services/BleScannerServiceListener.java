package co.rallaro.sdk.services;

public interface BleScannerServiceListener {
}
