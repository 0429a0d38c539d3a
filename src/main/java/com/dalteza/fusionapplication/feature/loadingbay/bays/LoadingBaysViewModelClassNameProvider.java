/*
 * Dagger Factory for the loading bays view model class name. The static method and get both return
 * that name after a non-null check.
 */
package com.dalteza.fusionapplication.feature.loadingbay.bays;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoadingBaysViewModelClassNameProvider implements Factory<String> {
    public static String getViewModelClassName() {
        return Preconditions.checkNotNullFromProvides(LoadingBaysViewModelClassName.getViewModelClassName());
    }

    @Override
    public String get() {
        return getViewModelClassName();
    }
}
