package app.di;

import com.dalteza.fusionapplication.common.base.AppPreferences;

import com.google.gson.Gson;

import dagger.internal.c_2;
import dagger.internal.e_2;

import okhttp3.OkHttpClient;

public final class HttpClientFactory implements c_2<OkHttpClient>
{
  /**
   * Calls provideBraxosHttpClient, not the Chucker client, passing builder, preferences and Gson,
   * then returns through e_2.d.
   */
  public static OkHttpClient provideHttpClient( AppModule instance, OkHttpClient.Builder builder, AppPreferences sharedPrefWrapper, Gson gson )
  {
    return e_2.d( instance.provideBraxosHttpClient( builder, sharedPrefWrapper, gson ) );
  }
}
