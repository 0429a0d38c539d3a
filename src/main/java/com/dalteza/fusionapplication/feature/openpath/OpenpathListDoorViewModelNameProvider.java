/*
 * Dagger factory for the list-door view model's class name string; get and provide return the same
 * value, each passed through a non-null check.
 */
package com.dalteza.fusionapplication.feature.openpath;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OpenpathListDoorViewModelNameProvider implements Factory<String> {
  @Override
  public String get() {
    return Preconditions.checkNotNullFromProvides(OpenpathListDoorViewModelName.getOpenpathListDoorViewModelName());
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(OpenpathListDoorViewModelName.getOpenpathListDoorViewModelName());
  }
}
