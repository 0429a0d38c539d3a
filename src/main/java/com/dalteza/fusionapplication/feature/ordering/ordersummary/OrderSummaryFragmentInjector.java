/*
 * Implemented by the component that injects OrderSummaryFragment's members.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary;

public interface OrderSummaryFragmentInjector {
  void injectOrderSummaryFragment(OrderSummaryFragment orderSummaryFragment);
}
