/*
 * Supplies the scan confirmation ViewModel class name as a String key, both statically and through
 * Factory.get, and fails if the name is null.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScanConfirmationViewModelKeyFactory implements Factory<String> {

  public static String provideKey() {
    return Preconditions.checkNotNullFromProvides(ScanConfirmationViewModelNames.getViewModelClassName());
  }

  @Override
  public String get() {
    return provideKey();
  }
}
