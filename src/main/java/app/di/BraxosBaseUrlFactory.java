package app.di;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class BraxosBaseUrlFactory implements c_2<String>
{
  /**
   * Calls provideBraxosBaseUrl and returns the URL through e_2.d.
   */
  public static String provideBraxosBaseUrl( AppModule instance )
  {
    return e_2.d( instance.provideBraxosBaseUrl() );
  }
}
