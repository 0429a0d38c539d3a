/*
 * Declares the single method through which the check-user fragment receives its injected
 * dependencies.
 */
package com.dalteza.fusionapplication.feature.braxos;

public interface BraxosCheckUserFragment_GeneratedInjector {
  void injectCheckUserFragment(BraxosCheckUserFragment checkUserFragment);
}
