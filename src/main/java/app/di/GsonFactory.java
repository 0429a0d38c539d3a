/*
 * Supplies the Gson binding by calling the module's provideGson on each get.
 */
package app.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson>
{
  private final AppModule module;

  public GsonFactory(AppModule module)
  {
    this.module = module;
  }

  /**
   * A null Gson from the module is rejected with a NullPointerException before any caller sees it.
   */
  @Override
  public Gson get()
  {
    return provideGson(module);
  }


  /**
   * Calls provideGson and returns the instance through Preconditions.checkNotNullFromProvides.
   */
  public static Gson provideGson( AppModule instance )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideGson() );
  }
}
