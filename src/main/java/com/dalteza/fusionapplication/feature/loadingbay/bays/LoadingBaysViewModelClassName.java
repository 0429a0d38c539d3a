/*
 * Supplies the fully qualified class name of the loading bays view model as a constant string.
 */
package com.dalteza.fusionapplication.feature.loadingbay.bays;

public final class LoadingBaysViewModelClassName {
    public static String getViewModelClassName() {
        return "com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBaysViewModel";
    }
}
