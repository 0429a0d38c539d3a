package com.dalteza.fusionapplication.feature.concierge.myrequests;

/**
 * Lets the application component fill the ConciergeRequestsFragment's injected fields (Hilt_ConciergeRequestsFragment.inject).
 */
public interface ConciergeMyRequestsInjector {
  void injectConciergeRequestsFragment(ConciergeRequestsFragment fragment);
}
