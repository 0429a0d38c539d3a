/*
 * Wires a TsrRequestGroupsFragment into Hilt. The first attach wraps the host context in a wrapper
 * bound to this fragment, and the fragment component, cast to TsrRequestGroupsFragmentInjector,
 * then injects the subclass. getContext and the layout inflater both hand out that wrapper, so
 * anything resolved through them sees this fragment's component. The component manager is made on
 * first use under a lock and is shared by generatedComponent and inject. Injection needs an
 * onAttach call first, and the injected flag keeps it to one time.
 */
package com.dalteza.fusionapplication.feature.tsr.requestgroups;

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

public abstract class Hilt_TsrRequestGroupsFragment extends CbreFragment implements GeneratedComponentManagerHolder {
    /**
     * Created once on first attach and kept for the fragment's life; every later attach reuses it.
     */
    private ContextWrapper componentContext;

    /**
     * Volatile so a manager written inside the lock is seen complete by threads reading outside
     * it.
     */
    private volatile FragmentComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    /**
     * Guards inject so repeated or paired onAttach calls inject only once.
     */
    private boolean injected = false;

    /**
     * Captured from the host context alongside the wrapper; governs getContext while detached.
     */
    private boolean disableGetContextFix;

    Hilt_TsrRequestGroupsFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public Context getContext() {
        // Returns null while unattached unless FragmentGetContextFix was disabled when the wrapper was
        // built; then the cached wrapper is returned.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    /**
     * No-op once a wrapper exists; the flag always comes from the context the wrapper was built
     * on.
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
        // True for a first attach or a re-attach to the same activity; a different activity makes
        // the check below fail.
        boolean contextCheckNeeded = wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity;

        Preconditions.checkState(contextCheckNeeded, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        // No activity check here; a wrapper already built is kept as it is.
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Wrapping the inflater makes views it creates carry a context bound to this fragment.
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
     * Overridable hook for the manager; componentManager calls it at most once.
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
        // The Hilt factory sits on top of the superclass factory, which stays as the fallback.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        if (!injected) {
            // Set before injecting, so a throwing injection is never attempted again.
            injected = true;
            ((TsrRequestGroupsFragmentInjector) generatedComponent()).injectTsrRequestGroupsFragment(UnsafeCasts.unsafeCast(this));
        }
    }
}
