package com.dalteza.fusionapplication.feature.splash;

import dagger.internal.c_2;
import dagger.internal.e_2;

/**
 * Supplies the SplashViewModel class name to dependency injection.
 */
public final class SplashViewModelClassNameFactory implements c_2<String> {
  public static String provideClassName() {
    return e_2.d(SplashViewModelClassName.className());
  }
}
