package com.dalteza.fusionapplication.feature.payment.managecards;

/**
 * Lets the application component fill the ManageCardsFragment's injected fields (Hilt_ManageCardsFragment.inject).
 */
public interface ManageCardsFragmentInjector {
  void injectManageCardsFragment(ManageCardsFragment fragment);
}
