/*
 * Supplies an OkHttpClient by passing a builder, fetched from its provider, to the module's
 * provideChuckerHttpClient and null-checking the result.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient>
{
  private final AppModule module;
  private final Provider<OkHttpClient.Builder> builderProvider;

  public OkHttpClientFactory(AppModule module, Provider<OkHttpClient.Builder> builderProvider)
  {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  /**
   * The builder is read fresh on every get, so the client reflects whatever builder that binding
   * yields at the time.
   */
  @Override
  public OkHttpClient get()
  {
    return provideOkHttpClient(module, builderProvider.get());
  }


  /**
   * Calls provideChuckerHttpClient with the builder, returning the client through Preconditions.checkNotNullFromProvides.
   */
  public static OkHttpClient provideOkHttpClient( AppModule instance, OkHttpClient.Builder builder )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideChuckerHttpClient( builder ) );
  }
}
