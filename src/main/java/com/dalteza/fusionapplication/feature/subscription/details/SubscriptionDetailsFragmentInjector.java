/*
 * Contract the fragment component is cast to, so inject can fill SubscriptionDetailsFragment's
 * members.
 */
package com.dalteza.fusionapplication.feature.subscription.details;

public interface SubscriptionDetailsFragmentInjector {
  void injectFragment(SubscriptionDetailsFragment fragment);
}
