/*
 * Provides Hilt injection for SplashBaseActivity. The constructor registers a context-available
 * listener that calls inject. inject casts the component from the lazily built
 * ActivityComponentManager to SplashActivityInjector and passes this activity to injectActivity.
 * The same manager backs generatedComponent. The default ViewModel factory is wrapped so
 * Hilt-aware view models resolve from this activity.
 */
package com.dalteza.fusionapplication.feature.splash;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.dalteza.fusionapplication.common.base.TransparentStatusBarActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_SplashBaseActivity extends TransparentStatusBarActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that the unlocked first read in componentManager sees a fully built manager
   * created on another thread.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Keeps injection to a single run if the context-available callback fires more than once.
   */
  private boolean injected = false;

  Hilt_SplashBaseActivity() {
    super();

    _initHiltInternal();
  }

  private void _initHiltInternal() {

    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((SplashActivityInjector) generatedComponent()).injectActivity(UnsafeCasts.<SplashBaseActivity>unsafeCast(this));
    }
  }
}
