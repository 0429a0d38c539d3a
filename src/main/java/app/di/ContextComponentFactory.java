package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.common.base.SessionCache;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class ContextComponentFactory implements c_2<SessionCache>
{
  /**
   * Calls provideCbreConfig with the context and returns the SessionCache through e_2.d.
   */
  public static SessionCache provideContextComponent( AppModule instance, Context context )
  {
    return e_2.d( instance.provideCbreConfig( context ) );
  }
}
