/*
 * Supplies an OkHttpClient assembled from a builder, AppPreferences and Gson. get reads each from
 * its provider and passes them to the module's provideBraxosHttpClient, returning the client only
 * if it is non-null.
 */
package app.di;

import com.dalteza.fusionapplication.common.base.AppPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class HttpClientFactory implements Factory<OkHttpClient>
{
  private final AppModule module;
  private final Provider<OkHttpClient.Builder> builderProvider;
  private final Provider<AppPreferences> sharedPrefWrapperProvider;
  private final Provider<Gson> gsonProvider;

  /**
   * The stored providers are read in the same order the module method takes its arguments:
   * builder, preferences, Gson.
   */
  public HttpClientFactory(AppModule module, Provider<OkHttpClient.Builder> builderProvider, Provider<AppPreferences> sharedPrefWrapperProvider, Provider<Gson> gsonProvider)
  {
    this.module = module;
    this.builderProvider = builderProvider;
    this.sharedPrefWrapperProvider = sharedPrefWrapperProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * This factory and OkHttpClientFactory both yield OkHttpClient but go through different module
   * methods. Changing one does not affect the client the other produces.
   */
  @Override
  public OkHttpClient get()
  {
    return provideHttpClient(module, builderProvider.get(), sharedPrefWrapperProvider.get(), gsonProvider.get());
  }


  /**
   * Calls provideBraxosHttpClient, not the Chucker client, passing builder, preferences and Gson,
   * then returns through Preconditions.checkNotNullFromProvides.
   */
  public static OkHttpClient provideHttpClient( AppModule instance, OkHttpClient.Builder builder, AppPreferences sharedPrefWrapper, Gson gson )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideBraxosHttpClient( builder, sharedPrefWrapper, gson ) );
  }
}
