package com.dalteza.fusionapplication.feature.documents;

/**
 * inject() casts generatedComponent() to this type, so the component must implement it.
 */
public interface DocumentLibraryFragmentInjector {
  /**
   * Injects the members of com.dalteza.fusionapplication.feature.documents.DocumentLibraryFragment
   * @param fragment The fragment instance to be injected
   */
  void injectFragment(DocumentLibraryFragment fragment);
}
