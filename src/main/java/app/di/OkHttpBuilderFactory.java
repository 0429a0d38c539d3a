/*
 * Produces an OkHttpClient.Builder. get obtains a logging interceptor from its provider and passes
 * it to the module's provideOkHttpBuilder, whose result must be non-null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpBuilderFactory implements Factory<OkHttpClient.Builder>
{
  private final AppModule module;
  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public OkHttpBuilderFactory(AppModule module, Provider<HttpLoggingInterceptor> loggingInterceptorProvider)
  {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  /**
   * The interceptor is requested again on each call, so a new builder request also triggers a new
   * lookup of its interceptor dependency.
   */
  @Override
  public OkHttpClient.Builder get()
  {
    return provideOkHttpBuilder(module, loggingInterceptorProvider.get());
  }


  /**
   * Calls provideOkHttpBuilder with the logging interceptor and returns the builder through Preconditions.checkNotNullFromProvides.
   */
  public static OkHttpClient.Builder provideOkHttpBuilder( AppModule instance, HttpLoggingInterceptor loggingInterceptor )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideOkHttpBuilder( loggingInterceptor ) );
  }
}
