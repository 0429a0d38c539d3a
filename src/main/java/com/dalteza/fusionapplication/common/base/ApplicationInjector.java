/*
 * Declares the single hook that injects a CbreApplication instance.
 */
package com.dalteza.fusionapplication.common.base;

public interface ApplicationInjector {
    void injectApplication(CbreApplication application);
}
