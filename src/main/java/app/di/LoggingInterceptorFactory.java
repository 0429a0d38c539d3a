package app.di;

import dagger.internal.c_2;
import dagger.internal.e_2;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory implements c_2<HttpLoggingInterceptor>
{
  /**
   * Calls provideLoggingInterceptor and returns the interceptor through e_2.d.
   */
  public static HttpLoggingInterceptor provideLoggingInterceptor( AppModule instance )
  {
    return e_2.d( instance.provideLoggingInterceptor() );
  }
}
