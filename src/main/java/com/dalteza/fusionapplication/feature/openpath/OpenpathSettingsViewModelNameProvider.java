/*
 * Dagger factory for the settings view model's class name string; get and provide return the same
 * value, each passed through a non-null check.
 */
package com.dalteza.fusionapplication.feature.openpath;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OpenpathSettingsViewModelNameProvider implements Factory<String> {
  @Override
  public String get() {
    return Preconditions.checkNotNullFromProvides(OpenpathSettingsViewModelName.getOpenpathSettingsViewModelName());
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(OpenpathSettingsViewModelName.getOpenpathSettingsViewModelName());
  }
}
