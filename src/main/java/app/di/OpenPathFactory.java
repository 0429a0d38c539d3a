package app.di;

import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController;
import com.dalteza.fusionapplication.feature.openpath.OpenPathViewModel;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class OpenPathFactory implements Factory<OpenPathViewModel>
{
  private final AppModule module;
  private final Provider<MobileAccessController> controllerProvider;

  public OpenPathFactory(AppModule module, Provider<MobileAccessController> controllerProvider)
  {
    this.module = module;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public OpenPathViewModel get()
  {
    return provideOpenPath(module, controllerProvider.get());
  }


  /**
   * Calls provideOpenpathManager with the supplied MobileAccessController and returns the view
   * model through Preconditions.checkNotNullFromProvides.
   */
  public static OpenPathViewModel provideOpenPath( AppModule instance, MobileAccessController controller )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideOpenpathManager( controller ) );
  }
}
