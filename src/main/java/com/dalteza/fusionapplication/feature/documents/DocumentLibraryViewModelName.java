package com.dalteza.fusionapplication.feature.documents;

public final class DocumentLibraryViewModelName {
  /**
   * Fully qualified class name of DocumentLibraryViewModel.
   */
  public static String getViewModelName() {
    // Must equal DocumentLibraryViewModel's fully qualified name; update it if that class moves.
    return "com.dalteza.fusionapplication.feature.documents.DocumentLibraryViewModel";
  }
}
