package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.common.base.ResourceProvider;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class SessionServiceFactory implements c_2<ResourceProvider>
{
  /**
   * Calls provideCbreSettings with the context and returns the ResourceProvider through e_2.d.
   */
  public static ResourceProvider provideSessionService( AppModule instance, Context context )
  {
    return e_2.d( instance.provideCbreSettings( context ) );
  }
}
