/*
 * Declares the single method through which the resend-PIN bottom sheet receives its injected
 * dependencies.
 */
package com.dalteza.fusionapplication.feature.braxos;

public interface BraxosResendPinBottomSheet_GeneratedInjector {
  void injectResendPinBottomSheet(BraxosResendPinBottomSheet resendPinBottomSheet);
}
