/*
 * Wires a TsrRequestsFragment into Hilt. Attaching creates a context wrapper bound to this
 * fragment, and the fragment component, cast to TsrRequestsFragmentInjector, injects the subclass
 * a single time. That wrapper is what getContext and the layout inflater expose, so lookups
 * through them reach this fragment's component. The component manager comes into being on first
 * use under a lock and serves generatedComponent and inject. onAttach has to run before injection,
 * and the injected flag blocks any second injection.
 */
package com.dalteza.fusionapplication.feature.tsr.requests;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.dalteza.fusionapplication.common.base.CbreFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_TsrRequestsFragment extends CbreFragment implements GeneratedComponentManagerHolder {
    /**
     * Made on first attach and never cleared, so every later attach shares it.
     */
    private ContextWrapper componentContext;

    /**
     * Volatile so the lazy creation in componentManager publishes a finished manager across
     * threads.
     */
    private volatile FragmentComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    /**
     * Keeps injection to one call even when both onAttach overloads run.
     */
    private boolean injected = false;

    /**
     * Taken from the host context when the wrapper is made; sets getContext's detached behavior.
     */
    private boolean disableGetContextFix;

    Hilt_TsrRequestsFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public Context getContext() {
        // Unattached, this is null. After the wrapper is built with FragmentGetContextFix disabled,
        // the cached wrapper is returned even when detached.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    /**
     * Does nothing after the first build; the flag and the wrapper come from one context.
     */
    private void initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = componentContext;
        // Holds for a first attach or the same activity again; another activity makes the check
        // fail.
        boolean contextCheckNeeded = wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity;

        Preconditions.checkState(contextCheckNeeded, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        // Unlike the Activity overload, no check that the host is unchanged.
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated here get a context that resolves this fragment's component.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    public final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Subclasses may override to supply the manager; componentManager invokes it at most once.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory with Hilt's, keeping the superclass one as fallback.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        if (!injected) {
            // Flag first, then inject, so an injection that throws is not retried.
            injected = true;
            ((TsrRequestsFragmentInjector) generatedComponent()).injectTsrRequestsFragment(UnsafeCasts.unsafeCast(this));
        }
    }
}
