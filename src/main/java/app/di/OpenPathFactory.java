/*
 * Supplies an OpenpathViewModel built from a MobileAccessController. get obtains the controller
 * from its provider and passes it to the module's provideOpenpathManager, returning the non-null
 * result.
 */
package app.di;

import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController;
import com.dalteza.fusionapplication.feature.openpath.OpenpathViewModel;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class OpenPathFactory implements Factory<OpenpathViewModel>
{
  private final AppModule module;
  private final Provider<MobileAccessController> controllerProvider;

  public OpenPathFactory(AppModule module, Provider<MobileAccessController> controllerProvider)
  {
    this.module = module;
    this.controllerProvider = controllerProvider;
  }

  /**
   * The controller provider is called each time, so the view model receives whatever controller
   * that binding yields at the moment of the call.
   */
  @Override
  public OpenpathViewModel get()
  {
    return provideOpenPath(module, controllerProvider.get());
  }


  /**
   * Calls provideOpenpathManager with the supplied MobileAccessController and returns the view
   * model through Preconditions.checkNotNullFromProvides.
   */
  public static OpenpathViewModel provideOpenPath( AppModule instance, MobileAccessController controller )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideOpenpathManager( controller ) );
  }
}
