/*
 * Declares the single method through which the confirm-details fragment receives its injected
 * dependencies.
 */
package com.dalteza.fusionapplication.feature.braxos;

public interface BraxosConfirmDetailsFragment_GeneratedInjector {
  void injectConfirmDetailsFragment(BraxosConfirmDetailsFragment confirmDetailsFragment);
}
