/*
 * Implemented by the component that injects OrderTippingBottomSheet's members.
 */
package com.dalteza.fusionapplication.feature.ordering.tipping;

public interface OrderTippingBottomSheetInjector {
  void injectOrderTippingBottomSheet(OrderTippingBottomSheet orderTippingBottomSheet);
}
