/*
 * Adapts SdkWorkManagerModule into a Provider of RemoteWorkManager. The module needs a Context,
 * which this factory takes from a second Provider; each get() resolves that Context first and then
 * passes it to the static provide method.
 */
package co.rallaro.sdk.dimodules;

import android.content.Context;

import androidx.work.multiprocess.RemoteWorkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SdkWorkManagerModule_ProvideRemoteWorkManagerFactory implements Factory<RemoteWorkManager> {
  private final SdkWorkManagerModule module;

  /**
   * Read on every get() rather than once at construction, so the Context comes from whatever this
   * provider returns at call time.
   */
  private final Provider<Context> contextProvider;

  public SdkWorkManagerModule_ProvideRemoteWorkManagerFactory(SdkWorkManagerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RemoteWorkManager get() {
    return provideRemoteWorkManager(module, contextProvider.get());
  }

  public static SdkWorkManagerModule_ProvideRemoteWorkManagerFactory create(
      SdkWorkManagerModule module, Provider<Context> contextProvider) {
    return new SdkWorkManagerModule_ProvideRemoteWorkManagerFactory(module, contextProvider);
  }

  /**
   * Lets a component pass a Context it already holds, as DaggerSdkComponent does; throws a
   * NullPointerException if the module returns null.
   */
  public static RemoteWorkManager provideRemoteWorkManager(SdkWorkManagerModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideRemoteWorkManager(context));
  }
}
