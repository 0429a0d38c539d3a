package app.di;

import com.dalteza.fusionapplication.data.HostApi;
import com.google.gson.Gson;

import dagger.internal.c_2;
import dagger.internal.e_2;

import retrofit2.Retrofit;

public final class HostApiFactory implements c_2<HostApi>
{
  /**
   * Calls provideHostApi with Gson and Retrofit, returning the result through e_2.d.
   */
  public static HostApi provideHostApi( AppModule instance, Gson gson, Retrofit retrofit )
  {
    return e_2.d( instance.provideHostApi( gson, retrofit ) );
  }
}
