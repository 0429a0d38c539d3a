package com.dalteza.fusionapplication.common;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.dalteza.fusionapplication.common.base.CbreActivity;

import hn.b_2;

/**
 * Base for MainActivity that injects its dependencies once, on the first context-available
 * callback.
 */
abstract class Hilt_MainActivity extends CbreActivity
        implements b_2 {
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;

    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    Hilt_MainActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // Registered in the constructor so injection happens as soon as the activity gets a
        // context.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.a_2 componentManager() {
        // Double-checked locking: the volatile field makes the one created manager visible to all
        // threads, and the lock keeps a second one from being built.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return fn.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        // Guards against injecting twice if the callback fires again.
        if (!injected) {
            injected = true;
            ((MainActivityInjector) generatedComponent()).injectMainActivity(
                (MainActivity) hn.d_2.a(this));
        }
    }
}
