package com.dalteza.fusionapplication.feature.proxy.settings;

/** Injector for {@link ProxySettingsBottomSheet}. */
public interface ProxySettingsBottomSheetComponent {
  /** Injects the dependencies of the given bottom sheet. */
  void inject(ProxySettingsBottomSheet injectedProxySettingsBottomSheet);
}
