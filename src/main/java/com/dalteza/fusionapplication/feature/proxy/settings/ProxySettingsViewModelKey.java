package com.dalteza.fusionapplication.feature.proxy.settings;

/** Holds the class name used as the key of the proxy settings view model. */
public final class ProxySettingsViewModelKey {
  public static String className() {
    // A literal, so renaming or moving the view model class leaves it unchanged.
    return "com.dalteza.fusionapplication.feature.proxy.settings.ProxySettingsViewModel";
  }
}
