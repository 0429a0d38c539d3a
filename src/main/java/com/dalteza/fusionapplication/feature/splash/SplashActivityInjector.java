/*
 * Contract the activity component is cast to, so inject can fill SplashBaseActivity's
 * dependencies.
 */
package com.dalteza.fusionapplication.feature.splash;

public interface SplashActivityInjector {
  void injectActivity(SplashBaseActivity activity);
}
