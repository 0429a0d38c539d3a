package app.di;

import com.google.gson.Gson;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class GsonFactory implements c_2<Gson>
{
  /**
   * Calls provideGson and returns the instance through e_2.d.
   */
  public static Gson provideGson( AppModule instance )
  {
    return e_2.d( instance.provideGson() );
  }
}
