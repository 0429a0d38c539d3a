package app.di;

import dagger.internal.c_2;
import dagger.internal.e_2;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements c_2<OkHttpClient>
{
  /**
   * Calls provideChuckerHttpClient with the builder, returning the client through e_2.d.
   */
  public static OkHttpClient provideOkHttpClient( AppModule instance, OkHttpClient.Builder builder )
  {
    return e_2.d( instance.provideChuckerHttpClient( builder ) );
  }
}
