/*
 * Implemented by the component that injects OpenpathCheckUserFragment's members.
 */
package com.dalteza.fusionapplication.feature.openpath;

public interface OpenpathCheckUserFragmentInjector {
  void injectOpenpathCheckUserFragment(OpenpathCheckUserFragment openpathCheckUserFragment);
}
