package com.dalteza.fusionapplication.feature.payment.checkout;

/**
 * Lets the application component fill the CheckoutFragment's injected fields (Hilt_CheckoutFragment.inject).
 */
public interface CheckoutFragmentInjector {
  void injectCheckoutFragment(CheckoutFragment fragment);
}
