/*
 * Dagger Factory for the loading bay request view model class name. The static method and get both
 * return that name after a non-null check.
 */
package com.dalteza.fusionapplication.feature.loadingbay.request;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoadingBayRequestViewModelClassNameProvider implements Factory<String> {
    public static String getViewModelClassName() {
        return Preconditions.checkNotNullFromProvides(LoadingBayRequestViewModelClassName.getViewModelClassName());
    }

    @Override
    public String get() {
        return getViewModelClassName();
    }
}
