/*
 * Builds a HostApi from two dependencies. get reads Gson and then Retrofit from their providers
 * and passes both to the module's provideHostApi, whose result is null-checked.
 */
package app.di;

import com.dalteza.fusionapplication.data.HostApi;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class HostApiFactory implements Factory<HostApi>
{
  private final AppModule module;
  private final Provider<Gson> gsonProvider;
  private final Provider<Retrofit> retrofitProvider;

  public HostApiFactory(AppModule module, Provider<Gson> gsonProvider, Provider<Retrofit> retrofitProvider)
  {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Both providers are called on every get, so each HostApi is built from whatever those bindings
   * return at that moment.
   */
  @Override
  public HostApi get()
  {
    return provideHostApi(module, gsonProvider.get(), retrofitProvider.get());
  }


  /**
   * Calls provideHostApi with Gson and Retrofit, returning the result through Preconditions.checkNotNullFromProvides.
   */
  public static HostApi provideHostApi( AppModule instance, Gson gson, Retrofit retrofit )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideHostApi( gson, retrofit ) );
  }
}
