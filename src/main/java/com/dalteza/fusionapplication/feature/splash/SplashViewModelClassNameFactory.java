/*
 * Provides SplashViewModel's fully qualified class name and fails with a null check if className
 * returns null.
 */
package com.dalteza.fusionapplication.feature.splash;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SplashViewModelClassNameFactory implements Factory<String> {
  @Override
  public String get() {
    return provideClassName();
  }

  public static String provideClassName() {
    return Preconditions.checkNotNullFromProvides(SplashViewModelClassName.className());
  }
}
