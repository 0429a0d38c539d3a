/*
 * Hilt_MainActivity casts its component to this type to inject MainActivity.
 */
package com.dalteza.fusionapplication.common;

public interface MainActivityInjector {
    void injectMainActivity(MainActivity mainActivity);
}
