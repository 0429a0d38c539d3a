package com.dalteza.fusionapplication.feature.braxos;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BraxosProvisioningViewModelNameProvider implements Factory<String> {
  /**
   * Supplies the provisioning view model's class name string through Preconditions.checkNotNullFromProvides.
   */
  public static String provideName() {
    return Preconditions.checkNotNullFromProvides(BraxosProvisioningViewModelName.getName());
  }

  @Override
  public String get() {
    return provideName();
  }
}
