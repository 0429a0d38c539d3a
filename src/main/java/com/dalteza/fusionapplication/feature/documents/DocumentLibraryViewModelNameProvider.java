/*
 * Supplies the DocumentLibraryViewModel class name as a String through get, which routes through
 * provideViewModelName so a null name fails with Preconditions.
 */
package com.dalteza.fusionapplication.feature.documents;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentLibraryViewModelNameProvider implements Factory<String> {
  @Override
  public String get() {
    return provideViewModelName();
  }

  public static String provideViewModelName() {
    return Preconditions.checkNotNullFromProvides(DocumentLibraryViewModelName.getViewModelName());
  }
}
