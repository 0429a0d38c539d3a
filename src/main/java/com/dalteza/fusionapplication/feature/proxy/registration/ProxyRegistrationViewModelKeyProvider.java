package com.dalteza.fusionapplication.feature.proxy.registration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A provider implementation for finding the key of the ViewModel.
 */
public final class ProxyRegistrationViewModelKeyProvider implements Factory<String> {
  /**
   * Finds the key of the ViewModel associated with this factory.
   */
  public static String provideViewModelKey() {
    return Preconditions.checkNotNullFromProvides(ProxyRegistrationViewModelKey.className());
  }

  @Override
  public String get() {
    // Delegates to the static method so both routes produce the key from one place.
    return provideViewModelKey();
  }
}
