package com.dalteza.fusionapplication.feature.payment.addcard;

/**
 * Lets the application component fill the AddCardSheet's injected fields (Hilt_AddCardSheet.inject).
 */
public interface AddCardSheetInjector {
  void injectAddCardSheet(AddCardSheet sheet);
}
