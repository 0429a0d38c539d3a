/*
 * Supplies an HttpLoggingInterceptor by calling the module's provideLoggingInterceptor on each
 * get, with a null check.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor>
{
  private final AppModule module;

  public LoggingInterceptorFactory(AppModule module)
  {
    this.module = module;
  }

  /**
   * Takes no other dependencies, so the interceptor depends only on how the module configures it.
   */
  @Override
  public HttpLoggingInterceptor get()
  {
    return provideLoggingInterceptor(module);
  }


  /**
   * Calls provideLoggingInterceptor and returns the interceptor through Preconditions.checkNotNullFromProvides.
   */
  public static HttpLoggingInterceptor provideLoggingInterceptor( AppModule instance )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideLoggingInterceptor() );
  }
}
