/*
 * Sets OrderTippingBottomSheet's hostApi field from a HostApi provider; injectMembers asks the
 * provider once per call and passes the result to the static setter.
 */
package com.dalteza.fusionapplication.feature.ordering.tipping;

import com.dalteza.fusionapplication.data.HostApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OrderTippingBottomSheetMembersInjector implements MembersInjector<OrderTippingBottomSheet> {
  private final Provider<HostApi> hostApiProvider;

  public OrderTippingBottomSheetMembersInjector(Provider<HostApi> hostApiProvider) {
    this.hostApiProvider = hostApiProvider;
  }

  @Override
  public void injectMembers(OrderTippingBottomSheet instance) {
    // Whether each sheet gets a shared or a new HostApi depends on how the provider is bound.
    injectHostApi(instance, hostApiProvider.get());
  }

  public static void injectHostApi(OrderTippingBottomSheet instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }
}
