/*
 * Returns one fixed, fully qualified class name string from a static method.
 */
package com.dalteza.fusionapplication.feature.taxi;

public final class TaxiViewModelClassName {

    public static String className() {
        return "com.dalteza.fusionapplication.feature.taxi.TaxisViewModel";
    }
}
