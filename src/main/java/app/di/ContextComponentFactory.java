/*
 * Supplies a SessionCache binding. get fetches a Context and passes it to the module's
 * provideCbreConfig, returning the result only if it is non-null.
 */
package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.common.base.SessionCache;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class ContextComponentFactory implements Factory<SessionCache>
{
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public ContextComponentFactory(AppModule module, Provider<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * The Context and the SessionCache are both obtained again on each call; any sharing comes from
   * the providers or the module, not from this class.
   */
  @Override
  public SessionCache get()
  {
    return provideContextComponent(module, contextProvider.get());
  }


  /**
   * Calls provideCbreConfig with the context and returns the SessionCache through Preconditions.checkNotNullFromProvides.
   */
  public static SessionCache provideContextComponent( AppModule instance, Context context )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideCbreConfig( context ) );
  }
}
