/*
 * Supplies a MobileAccessController. get fetches a Context from its provider and passes it to the
 * module's provideMobileAccessServiceManager, returning the non-null result.
 */
package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class MobileAccessFactory implements Factory<MobileAccessController>
{
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public MobileAccessFactory(AppModule module, Provider<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * The Context lookup and the module call both happen on every get, because this factory keeps no
   * controller of its own.
   */
  @Override
  public MobileAccessController get()
  {
    return provideMobileAccess(module, contextProvider.get());
  }


  /**
   * Calls provideMobileAccessServiceManager with the context and returns the controller through
   * Preconditions.checkNotNullFromProvides.
   */
  public static MobileAccessController provideMobileAccess( AppModule instance, Context context )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideMobileAccessServiceManager( context ) );
  }
}
