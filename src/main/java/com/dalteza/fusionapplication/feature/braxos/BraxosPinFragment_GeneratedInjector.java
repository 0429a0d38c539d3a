/*
 * Declares the single method through which the PIN fragment receives its injected dependencies.
 */
package com.dalteza.fusionapplication.feature.braxos;

public interface BraxosPinFragment_GeneratedInjector {
  void injectPinFragment(BraxosPinFragment pinFragment);
}
