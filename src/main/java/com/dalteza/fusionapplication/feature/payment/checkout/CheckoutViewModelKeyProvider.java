package com.dalteza.fusionapplication.feature.payment.checkout;

/**
 * The key the view-model map holds CheckoutViewModel under (its class name).
 */
public final class CheckoutViewModelKeyProvider {
  private CheckoutViewModelKeyProvider() {
  }

  public static String viewModelKey() {
    return "com.dalteza.fusionapplication.feature.payment.checkout.CheckoutViewModel";
  }
}
