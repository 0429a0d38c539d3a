package app.di;

import dagger.internal.c_2;
import dagger.internal.e_2;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitClientFactory implements c_2<Retrofit>
{
  /**
   * Returns e_2.d applied to provideRetrofitForClient with this client and base URL.
   */
  public static Retrofit provideRetrofit( AppModule instance, OkHttpClient okHttpClient, String baseUrl )
  {
    return e_2.d( instance.provideRetrofitForClient( okHttpClient, baseUrl ) );
  }
}
