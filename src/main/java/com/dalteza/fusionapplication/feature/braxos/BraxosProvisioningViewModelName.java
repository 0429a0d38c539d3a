/*
 * Returns the provisioning view model's fully qualified class name as a fixed string value.
 */
package com.dalteza.fusionapplication.feature.braxos;

public final class BraxosProvisioningViewModelName {
  public static String getName() {
    return ("com.dalteza.fusionapplication.feature.braxos.BraxosProvisioningViewModel");
  }
}
