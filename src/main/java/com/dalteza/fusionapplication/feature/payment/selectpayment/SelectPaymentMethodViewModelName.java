package com.dalteza.fusionapplication.feature.payment.selectpayment;

public final class SelectPaymentMethodViewModelName {

  /** Returns the {@link Class#getName name} of the view model class. */
  public static String className() {
    // This is a literal, so it must be updated if that class is renamed.
    return "com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodViewModel";
  }
}
