/*
 * Supplies the fully qualified class name of VmsRequestViewModel as a Dagger Factory value; get
 * and the static viewModelKey return the same string.
 */
package com.dalteza.fusionapplication.feature.vms.request;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** The key (class name) of VmsRequestViewModel. */
public final class VmsRequestViewModelKeyProvider implements Factory<String> {

    @Override
    public String get() {
        return viewModelKey();
    }

    public static String viewModelKey() {
        return Preconditions.checkNotNullFromProvides("com.dalteza.fusionapplication.feature.vms.request.VmsRequestViewModel");
    }
}
