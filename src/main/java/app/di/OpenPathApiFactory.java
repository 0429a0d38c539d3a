/*
 * Supplies an OpenpathApi by fetching a Retrofit from its provider and passing it to the module's
 * provideOpenpathService, with the result null-checked.
 */
package app.di;

import com.dalteza.fusionapplication.feature.openpath.OpenpathApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class OpenPathApiFactory implements Factory<OpenpathApi>
{
  private final AppModule module;
  private final Provider<Retrofit> retrofitProvider;

  public OpenPathApiFactory(AppModule module, Provider<Retrofit> retrofitProvider)
  {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Retrofit is resolved inside get, so nothing network-related is built until an API instance is
   * requested.
   */
  @Override
  public OpenpathApi get()
  {
    return provideOpenPathApi(module, retrofitProvider.get());
  }


  /**
   * Calls provideOpenpathService with the supplied Retrofit and returns the API through Preconditions.checkNotNullFromProvides.
   */
  public static OpenpathApi provideOpenPathApi( AppModule instance, Retrofit retrofit )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideOpenpathService( retrofit ) );
  }
}
