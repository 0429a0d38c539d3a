/*
 * Supplies AppPreferences by handing a provided Context to the module's provideSharedPrefWrapper
 * and null-checking what comes back.
 */
package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.common.base.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class ContextServiceFactory implements Factory<AppPreferences>
{
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public ContextServiceFactory(AppModule module, Provider<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Nothing is stored between calls, so each get asks the Context provider again before invoking
   * the module.
   */
  @Override
  public AppPreferences get()
  {
    return provideContextService(module, contextProvider.get());
  }


  /**
   * Calls provideSharedPrefWrapper with the context and returns it through Preconditions.checkNotNullFromProvides.
   */
  public static AppPreferences provideContextService( AppModule instance, Context context )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideSharedPrefWrapper( context ) );
  }
}
