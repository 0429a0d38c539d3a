/*
 * Supplies the payment-method view model's fully qualified class name as a string key, and get()
 * returns the same value as the static method.
 */
package com.dalteza.fusionapplication.feature.payment.selectpayment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SelectPaymentMethodViewModelKeyFactory implements Factory<String> {
  public static String viewModelKey() {
    return Preconditions.checkNotNull(SelectPaymentMethodViewModelName.className());
  }

  @Override
  public String get() {
    return viewModelKey();
  }
}
