package com.dalteza.fusionapplication.feature.splash;

/**
 * Lookup key for SplashViewModel. It must equal that class's fully qualified name.
 */
public final class SplashViewModelClassName {
  // Fully qualified class name of the splash view model
  public static String className() {
    return "com.dalteza.fusionapplication.feature.splash.SplashViewModel";
  }
}
