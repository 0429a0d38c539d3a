/*
 * Sets OrderSummaryFragment's hostApi field from a HostApi provider; injectMembers asks the
 * provider once per call and hands the result to the static setter.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary;

import com.dalteza.fusionapplication.data.HostApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OrderSummaryFragmentMembersInjector implements MembersInjector<OrderSummaryFragment> {
  private final Provider<HostApi> hostApiProvider;

  public OrderSummaryFragmentMembersInjector(Provider<HostApi> hostApiProvider) {
    this.hostApiProvider = hostApiProvider;
  }

  @Override
  public void injectMembers(OrderSummaryFragment instance) {
    // Whether each injection gets a shared or a new HostApi depends on how the provider is bound.
    injectHostApi(instance, hostApiProvider.get());
  }

  public static void injectHostApi(OrderSummaryFragment instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }
}
