package app.di;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class StringValueFactory implements c_2<String>
{
  /**
   * Calls provideApiBaseUrl and returns the URL through e_2.d.
   */
  public static String provideStringValue( AppModule instance )
  {
    return e_2.d( instance.provideApiBaseUrl() );
  }
}
