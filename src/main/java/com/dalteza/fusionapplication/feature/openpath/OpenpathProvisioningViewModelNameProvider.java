/*
 * Dagger factory for the provisioning view model's class name string; get serves injection and
 * provide a direct static call, and both pass the value through a non-null check.
 */
package com.dalteza.fusionapplication.feature.openpath;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OpenpathProvisioningViewModelNameProvider implements Factory<String> {
  @Override
  public String get() {
    return Preconditions.checkNotNullFromProvides(OpenpathProvisioningViewModelName.getOpenpathProvisioningViewModelName());
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(OpenpathProvisioningViewModelName.getOpenpathProvisioningViewModelName());
  }
}
