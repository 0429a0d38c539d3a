/*
 * Hook that supplies dependencies to the payment-method bottom sheet instance.
 */
package com.dalteza.fusionapplication.feature.payment.selectpayment;

public interface SelectPaymentMethodInjector {

    void injectBottomSheet(SelectPaymentMethodBottomSheet bottomSheet);
}
