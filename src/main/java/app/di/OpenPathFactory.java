package app.di;

import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController;
import com.dalteza.fusionapplication.feature.openpath.OpenPathViewModel;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class OpenPathFactory implements c_2<OpenPathViewModel>
{
  /**
   * Calls provideOpenpathManager with the supplied MobileAccessController and returns the view
   * model through e_2.d.
   */
  public static OpenPathViewModel provideOpenPath( AppModule instance, MobileAccessController controller )
  {
    return e_2.d( instance.provideOpenpathManager( controller ) );
  }
}
