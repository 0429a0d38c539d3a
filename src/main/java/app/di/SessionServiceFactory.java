/*
 * Supplies a ResourceProvider. get fetches a Context from its provider and passes it to the
 * module's provideCbreSettings, returning the result only if it is non-null.
 */
package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.common.base.ResourceProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class SessionServiceFactory implements Factory<ResourceProvider>
{
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public SessionServiceFactory(AppModule module, Provider<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Both the Context and the ResourceProvider are obtained anew on each call; this class holds
   * neither.
   */
  @Override
  public ResourceProvider get()
  {
    return provideSessionService(module, contextProvider.get());
  }


  /**
   * Calls provideCbreSettings with the context and returns the ResourceProvider through Preconditions.checkNotNullFromProvides.
   */
  public static ResourceProvider provideSessionService( AppModule instance, Context context )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideCbreSettings( context ) );
  }
}
