package com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering;

/**
 * Fills the injected fields of the given MobileAccessTroubleRegisteringFragment.
 */
public interface TroubleRegisteringInjector {
  void injectMobileAccessTroubleRegisteringFragment(MobileAccessTroubleRegisteringFragment mobileAccessTroubleRegisteringFragment);
}
