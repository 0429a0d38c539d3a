/*
 * Fills SubscriptionDetailsFragment's hostApi field with one HostApi taken from the provider on
 * each injectMembers call. The static injectHostApi assigns a given HostApi directly, without the
 * provider.
 */
package com.dalteza.fusionapplication.feature.subscription.details;

import com.dalteza.fusionapplication.data.HostApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SubscriptionDetailsFragment_MembersInjector implements MembersInjector<SubscriptionDetailsFragment> {
  private final Provider<HostApi> hostApiProvider;

  public SubscriptionDetailsFragment_MembersInjector(Provider<HostApi> hostApiProvider) {
    this.hostApiProvider = hostApiProvider;
  }

  @Override
  public void injectMembers(SubscriptionDetailsFragment instance) {
    injectHostApi(instance, hostApiProvider.get());
  }

  public static void injectHostApi(SubscriptionDetailsFragment instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }
}
