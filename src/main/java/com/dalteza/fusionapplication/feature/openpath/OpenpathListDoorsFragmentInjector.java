/*
 * Implemented by the component that injects OpenpathListDoorsFragment's members.
 */
package com.dalteza.fusionapplication.feature.openpath;

public interface OpenpathListDoorsFragmentInjector {
  void injectOpenpathListDoorsFragment(OpenpathListDoorsFragment openPathListDoorsFragment);
}
