/*
 * Holds the fully qualified class name of OpenpathListDoorViewModel as a string.
 */
package com.dalteza.fusionapplication.feature.openpath;

public final class OpenpathListDoorViewModelName {
  public static String getOpenpathListDoorViewModelName() {
    return "com.dalteza.fusionapplication.feature.openpath.OpenpathListDoorViewModel";
  }
}
