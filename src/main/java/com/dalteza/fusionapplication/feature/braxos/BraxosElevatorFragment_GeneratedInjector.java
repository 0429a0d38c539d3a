/*
 * Declares the single method through which the elevator fragment receives its injected
 * dependencies.
 */
package com.dalteza.fusionapplication.feature.braxos;

public interface BraxosElevatorFragment_GeneratedInjector {
  void injectElevatorFragment(BraxosElevatorFragment elevatorFragment);
}
