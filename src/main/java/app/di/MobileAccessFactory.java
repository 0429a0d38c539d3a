package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class MobileAccessFactory implements c_2<MobileAccessController>
{
  /**
   * Calls provideMobileAccessServiceManager with the context and returns the controller through
   * e_2.d.
   */
  public static MobileAccessController provideMobileAccess( AppModule instance, Context context )
  {
    return e_2.d( instance.provideMobileAccessServiceManager( context ) );
  }
}
