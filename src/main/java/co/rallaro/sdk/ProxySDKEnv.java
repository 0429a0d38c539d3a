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

  /**
   * The system property "proxy.sdk.url" points the API base at another server (its photo base
   * stays).
   */
  ProxySDKEnv(String apiBaseUrl, String photoBaseUrl) {
    this.apiBaseUrl = System.getProperty("proxy.sdk.url", apiBaseUrl);
    this.photoBaseUrl = photoBaseUrl;
  }
}
