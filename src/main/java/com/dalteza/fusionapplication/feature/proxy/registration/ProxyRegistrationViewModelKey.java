package com.dalteza.fusionapplication.feature.proxy.registration;

/** Holds the class name used as the key of the proxy registration view model. */
public final class ProxyRegistrationViewModelKey {
  public static String className() {
    // A literal, so renaming or moving the view model class leaves it unchanged.
    return "com.dalteza.fusionapplication.feature.proxy.registration.ProxyRegistrationViewModel";
  }
}
