/*
 * Holds the fully qualified class name of OpenpathSettingsViewModel as a string.
 */
package com.dalteza.fusionapplication.feature.openpath;

public final class OpenpathSettingsViewModelName {
  public static String getOpenpathSettingsViewModelName() {
    return "com.dalteza.fusionapplication.feature.openpath.OpenpathSettingsViewModel";
  }
}
