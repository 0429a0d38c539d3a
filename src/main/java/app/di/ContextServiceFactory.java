package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.common.base.AppPreferences;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class ContextServiceFactory implements c_2<AppPreferences>
{
  /**
   * Calls provideSharedPrefWrapper with the context and returns it through e_2.d.
   */
  public static AppPreferences provideContextService( AppModule instance, Context context )
  {
    return e_2.d( instance.provideSharedPrefWrapper( context ) );
  }
}
