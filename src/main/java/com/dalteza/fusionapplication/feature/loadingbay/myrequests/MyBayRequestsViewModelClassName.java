/*
 * Supplies the fully qualified class name of the my bay requests view model as a constant string.
 */
package com.dalteza.fusionapplication.feature.loadingbay.myrequests;

public final class MyBayRequestsViewModelClassName {
    public static String getViewModelClassName() {
        return "com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsViewModel";
    }
}
