package com.dalteza.fusionapplication.common.base;

import application.BaseApplication;
import components.ComponentCasts;
import components.ComponentManagerHolder;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import modules.ActivityContextModule;

/**
 * Application base that owns the Hilt application component and injects the app before its base
 * setup runs.
 */
abstract class HiltBaseActivity extends BaseApplication implements ComponentManagerHolder {
    /**
     * The supplier runs only when the component is first requested, and the manager keeps that one
     * instance.
     */
    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(
                    new ComponentSupplier() {
                        @Override public Object get() {
                            return ApplicationComponentImpl.builder()
                                    .applicationContextModule(new ActivityContextModule(HiltBaseActivity.this))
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
        ((ApplicationInjector) generatedComponent()).injectApplication((CbreApplication) ComponentCasts.unsafeCast(this));
        super.onCreate();
    }
}
