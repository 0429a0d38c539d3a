package com.dalteza.fusionapplication.feature.taxi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * get() and the static provide() both return the TaxiViewModelClassName string.
 */
public final class TaxiViewModelClassNameFactory implements Factory<String> {
    @Override
    public String get() {
        return provide();
    }

    public static String provide() {
        return Preconditions.d(TaxiViewModelClassName.className());
    }
}
