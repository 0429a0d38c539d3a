package com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A provider implementation for finding the key of the ViewModel.
 */
public final class MobileAccessTroubleRegisteringViewModelKeyProvider implements Factory<String> {
  /**
   * The key is the ViewModel's fully qualified class name.
   */
  public static String viewModelKey() {
    return Preconditions.checkNotNullFromProvides(MobileAccessTroubleRegisteringViewModel.class.getName());
  }

  @Override
  public String get() {
    return viewModelKey();
  }
}
