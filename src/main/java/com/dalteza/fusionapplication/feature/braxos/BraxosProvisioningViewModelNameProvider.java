package com.dalteza.fusionapplication.feature.braxos;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class BraxosProvisioningViewModelNameProvider implements c_2<String> {
  /**
   * Supplies the provisioning view model's class name string through e_2.d.
   */
  public static String provideName() {
    return e_2.d(BraxosProvisioningViewModelName.getName());
  }
}
