package app.di;

import dagger.internal.c_2;
import dagger.internal.e_2;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpBuilderFactory implements c_2<OkHttpClient.Builder>
{
  /**
   * Calls provideOkHttpBuilder with the logging interceptor and returns the builder through e_2.d.
   */
  public static OkHttpClient.Builder provideOkHttpBuilder( AppModule instance, HttpLoggingInterceptor loggingInterceptor )
  {
    return e_2.d( instance.provideOkHttpBuilder( loggingInterceptor ) );
  }
}
