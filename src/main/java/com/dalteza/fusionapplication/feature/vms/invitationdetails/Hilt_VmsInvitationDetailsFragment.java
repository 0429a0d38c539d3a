/*
 * Injection base for the invitation details screen. Both onAttach overloads first build one
 * ContextWrapper around the host context, then call inject(), which asks the fragment component
 * for the subclass's fields at most once per instance. componentManager() creates that component's
 * manager lazily and only once. getContext and onGetLayoutInflater hand out wrappers tied to this
 * fragment, and the default ViewModel factory is routed through DefaultViewModelFactories. The
 * wrapper must exist before inject runs, which is why each onAttach calls
 * initializeComponentContext first.
 */
package com.dalteza.fusionapplication.feature.vms.invitationdetails;
// Hand-written in the style of the other Hilt_ bases (no annotation processing in this build).

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;


import com.dalteza.fusionapplication.common.base.CbreFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Base class that injects VmsInvitationDetailsFragment's dependencies during onAttach and hands out a
 * context and inflater wrapped around this fragment.
 */
public abstract class Hilt_VmsInvitationDetailsFragment extends CbreFragment implements GeneratedComponentManagerHolder {
    private ContextWrapper componentContext;

    /**
     * Volatile so that the double-checked creation in componentManager() shows a fully built
     * manager to other threads.
     */
    private volatile FragmentComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    /**
     * Guards inject() so a second onAttach call on the same instance does not inject the fields
     * again.
     */
    private boolean injected = false;

    private boolean disableGetContextFix;

    Hilt_VmsInvitationDetailsFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public Context getContext() {
        // Before attach this returns null. Once the wrapper exists and FragmentGetContextFix is
        // disabled, the cached wrapper is returned even when detached.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    private void initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // This branch only runs while super.getContext() is non-null, so the flag is read from
            // a live context; afterwards it controls what getContext returns while detached.
            disableGetContextFix = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = componentContext;
        // Holds on the first attach, when there is no wrapper yet, or on a re-attach to the same
        // activity; a different activity would leave the cached wrapper pointing at the old host,
        // so checkState throws.
        boolean contextCheckNeeded = wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity;

        Preconditions.checkState(contextCheckNeeded, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Wraps the inflater as well, so views inflated for this fragment see its component
        // context.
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

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Ensures ViewModels requested without an explicit factory go through
        // DefaultViewModelFactories, which is given the framework default to use as its delegate.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        if (!injected) {
            // Set before the injector call, so a re-entrant call during injection returns without
            // injecting a second time.
            injected = true;
            ((VmsInvitationDetailsInjector) generatedComponent()).injectVmsInvitationDetailsFragment(UnsafeCasts.unsafeCast(this));
        }
    }
}
