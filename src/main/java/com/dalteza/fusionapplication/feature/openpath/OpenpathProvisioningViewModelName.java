/*
 * Holds the fully qualified class name of OpenpathProvisioningViewModel as a string.
 */
package com.dalteza.fusionapplication.feature.openpath;

public final class OpenpathProvisioningViewModelName {
  public static String getOpenpathProvisioningViewModelName() {
    return "com.dalteza.fusionapplication.feature.openpath.OpenpathProvisioningViewModel";
  }
}
