/*
 * Builds the Retrofit services lazily and caches them together with the base URL they were built
 * for. apis reads the current base URL from the SDK configuration on every call and reuses the
 * cached pair while that URL is unchanged. The method is synchronized so that concurrent callers
 * share one build.
 */
package app.access;

import accounts.AccessRightsApi;
import accounts.MobileDevicesApi;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's API client: Retrofit services on the configured base URL, whose marker headers
 * HeaderInterceptor fills in.
 */
final class Client implements DeviceCodec {
  private Apis apis;

  @Override
  public synchronized Apis apis() {
    String baseUrl = AccessSdk.getCore().getConfig().getApiBaseUrl();
    // A changed base URL replaces both services with ones built on the new URL, each time with a
    // new OkHttp client carrying HeaderInterceptor.
    if (apis == null || !apis.baseUrl.equals(baseUrl)) {
      Retrofit retrofit = new Retrofit.Builder()
          .baseUrl(baseUrl)
          .client(new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build())
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .build();
      apis = new Apis(baseUrl, retrofit.create(MobileDevicesApi.class), retrofit.create(AccessRightsApi.class));
    }
    return apis;
  }

  static final class Apis {
    final String baseUrl;
    final MobileDevicesApi mobileDevices;
    final AccessRightsApi accessRights;

    Apis(String baseUrl, MobileDevicesApi mobileDevices, AccessRightsApi accessRights) {
      this.baseUrl = baseUrl;
      this.mobileDevices = mobileDevices;
      this.accessRights = accessRights;
    }
  }
}
