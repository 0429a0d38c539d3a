package com.dalteza.fusionapplication.feature.ordering.tipping;

import com.dalteza.fusionapplication.data.HostApi;

import injection.MembersInjector;

public final class OrderTippingBottomSheetMembersInjector implements MembersInjector<OrderTippingBottomSheet> {
  /**
   * Assigns the field directly, so hostApi in OrderTippingBottomSheet must stay visible to this
   * package.
   */
  public static void injectHostApi(OrderTippingBottomSheet instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }
}
