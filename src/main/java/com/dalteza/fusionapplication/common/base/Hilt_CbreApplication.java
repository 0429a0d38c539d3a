/*
 * Sets up dependency injection for the application. The component manager receives a supplier that
 * builds the application component, whose context module wraps this instance. onCreate then
 * fetches that component and injects the application's fields before the platform's own startup
 * runs.
 */
package com.dalteza.fusionapplication.common.base;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_CbreApplication extends Application implements GeneratedComponentManager<Object> {
    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(
                    new ComponentSupplier() {
                        // The manager calls this supplier to create the component, so the
                        // component is built from this application as its context.
                        @Override public Object get() {
                            return ApplicationComponentImpl.builder()
                                    .applicationContextModule(new ApplicationContextModule(Hilt_CbreApplication.this))
                                    .build();
                        }
                    });

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    @Override
    public void onCreate() {
        ((ApplicationInjector) generatedComponent()).injectApplication(UnsafeCasts.<CbreApplication>unsafeCast(this));
        // Runs after the injection above, so injected fields are already set when the base
        // Application startup continues.
        super.onCreate();
    }
}
