/*
 * Provides the authentication view model's fully qualified class name as a key, throwing
 * NullPointerException if that name is null.
 */
package com.dalteza.fusionapplication.feature.proxy.authentication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProxyAuthenticationViewModelKeyFactory implements Factory<String> {
  public static String viewModelKey() {
    return Preconditions.checkNotNull(ProxyAuthenticationViewModelName.className());
  }

  @Override
  public String get() {
    return viewModelKey();
  }
}
