package com.dalteza.fusionapplication.feature.events.checkout;

/**
 * inject() casts generatedComponent() to this type, so the component must implement it.
 */
public interface EventcheckoutFragmentInjector {
  /**
   * Injects the members of com.dalteza.fusionapplication.feature.events.checkout.EventcheckoutFragment
   * @param fragment The fragment instance to be injected
   */
  void injectFragment(EventcheckoutFragment fragment);
}
