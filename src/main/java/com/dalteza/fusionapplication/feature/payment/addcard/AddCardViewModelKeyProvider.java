package com.dalteza.fusionapplication.feature.payment.addcard;

/**
 * The key the view-model map holds AddCardViewModel under (its class name).
 */
public final class AddCardViewModelKeyProvider {
  private AddCardViewModelKeyProvider() {
  }

  public static String viewModelKey() {
    return "com.dalteza.fusionapplication.feature.payment.addcard.AddCardViewModel";
  }
}
