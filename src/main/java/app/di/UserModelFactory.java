package app.di;

import com.dalteza.fusionapplication.common.base.SessionCache;
import com.dalteza.fusionapplication.data.model.UserModel;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class UserModelFactory implements c_2<UserModel>
{
  /**
   * Calls provideUserModel with the given SessionCache, then returns it through e_2.d.
   */
  public static UserModel provideUserModel( AppModule instance, SessionCache mSessionCache )
  {
    return e_2.d( instance.provideUserModel( mSessionCache ) );
  }
}
