package com.dalteza.fusionapplication.feature.subscription.details;

import com.dalteza.fusionapplication.data.HostApi;

import inject.MembersInjector;

public final class SubscriptionDetailsFragment_MembersInjector implements MembersInjector<SubscriptionDetailsFragment> {
  /**
   * Assigns hostApi directly, so that field must not be private.
   */
  public static void injectHostApi(SubscriptionDetailsFragment instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }
}
