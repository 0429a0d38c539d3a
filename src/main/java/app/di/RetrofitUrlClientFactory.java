package app.di;

import dagger.internal.c_2;
import dagger.internal.e_2;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitUrlClientFactory implements c_2<Retrofit>
{
  /**
   * Calls provideRetrofit with base URL and client, returning through e_2.d.
   */
  public static Retrofit provideRetrofitUrlClient( AppModule instance, String baseUrl, OkHttpClient client )
  {
    return e_2.d( instance.provideRetrofit( baseUrl, client ) );
  }
}
