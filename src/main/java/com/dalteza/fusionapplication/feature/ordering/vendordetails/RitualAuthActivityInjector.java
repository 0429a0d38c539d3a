package com.dalteza.fusionapplication.feature.ordering.vendordetails;

/**
 * Lets the application component fill the RitualAuthActivity's injected fields (Hilt_RitualAuthActivity.inject).
 */
public interface RitualAuthActivityInjector {
  void injectRitualAuthActivity(RitualAuthActivity activity);
}
