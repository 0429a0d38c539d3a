/*
 * Provides the check-user view model's fully qualified class name as a key; both get() and
 * viewModelKey() return that same string.
 */
package com.dalteza.fusionapplication.feature.proxy.checkuser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProxyCheckUserViewModelKeyFactory implements Factory<String> {
  public static String viewModelKey() {
    return Preconditions.checkNotNull(ProxyCheckUserViewModelName.className());
  }

  @Override
  public String get() {
    return viewModelKey();
  }
}
