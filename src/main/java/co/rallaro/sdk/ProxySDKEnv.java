package co.rallaro.sdk;

import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum ProxySDKEnv {
  /**
   * Both base URLs end with a slash, so relative endpoint paths in the API interfaces resolve
   * beneath them.
   */
  STAGING("https://api.stage.sdk-vendor.example/", "https://photos.stage.sdk-vendor.example/"),

  PROD("https://api.sdk-vendor.example/", "https://photos.sdk-vendor.example/");

  public final String apiBaseUrl;
  public final String photoBaseUrl;

  ProxySDKEnv(String apiBaseUrl, String photoBaseUrl) {
    this.apiBaseUrl = apiBaseUrl;
    this.photoBaseUrl = photoBaseUrl;
  }

  /**
   * The API base in use: the system property "proxy.sdk.url" when it is set (read on each call, so
   * it may be set after this class is loaded), else this environment's own.
   */
  public String apiBaseUrl() {
    return System.getProperty("proxy.sdk.url", apiBaseUrl);
  }
}
