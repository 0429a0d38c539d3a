package com.dalteza.fusionapplication.feature.ordering.ordersummary;

import com.dalteza.fusionapplication.data.HostApi;

import injection.MembersInjector;

public final class OrderSummaryFragmentMembersInjector implements MembersInjector<OrderSummaryFragment> {
  /**
   * Assigns the field directly, so hostApi in OrderSummaryFragment must stay visible to this
   * package.
   */
  public static void injectHostApi(OrderSummaryFragment instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }
}
