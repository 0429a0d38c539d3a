package com.dalteza.fusionapplication.feature.taxi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * get() and the static provideClassName() both return the TaxiViewModelClassName string.
 */
public final class TaxiViewModelClassNameFactory implements Factory<String> {
    @Override
    public String get() {
        return provideClassName();
    }

    public static String provideClassName() {
        return Preconditions.checkNotNullFromProvides(TaxiViewModelClassName.className());
    }
}
