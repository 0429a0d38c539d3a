/*
 * Implemented by the component that injects OpenpathSettingsBottomSheet's members.
 */
package com.dalteza.fusionapplication.feature.openpath;

public interface OpenpathSettingsBottomSheetInjector {
  void injectOpenpathSettingsBottomSheet(OpenpathSettingsBottomSheet openpathSettingsBottomSheet);
}
