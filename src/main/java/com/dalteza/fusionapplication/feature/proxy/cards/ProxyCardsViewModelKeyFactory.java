/*
 * Provides the proxy cards view model's class name as a string key; get() simply returns the
 * static viewModelKey().
 */
package com.dalteza.fusionapplication.feature.proxy.cards;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProxyCardsViewModelKeyFactory implements Factory<String> {
  public static String viewModelKey() {
    return Preconditions.checkNotNull(ProxyCardsViewModelName.className());
  }

  @Override
  public String get() {
    return viewModelKey();
  }
}
