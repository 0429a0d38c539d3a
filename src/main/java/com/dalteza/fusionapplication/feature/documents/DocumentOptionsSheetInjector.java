package com.dalteza.fusionapplication.feature.documents;

/**
 * inject() casts generatedComponent() to this type, so the component must implement it.
 */
public interface DocumentOptionsSheetInjector {
  /**
   * Injects the members of com.dalteza.fusionapplication.feature.documents.DocumentOptionsSheet
   * @param sheet The fragment instance to be injected
   */
  void injectSheet(DocumentOptionsSheet sheet);
}
