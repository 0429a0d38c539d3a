/*
 * Supplies the fully qualified class name of the loading bay request view model as a constant
 * string.
 */
package com.dalteza.fusionapplication.feature.loadingbay.request;

public final class LoadingBayRequestViewModelClassName {
    public static String getViewModelClassName() {
        return "com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestViewModel";
    }
}
