/*
 * Sets up Hilt injection for LoadingBayRequestFragment, the class that extends this abstract base.
 * On attach it wraps the host context, builds one FragmentComponentManager on demand and injects
 * the fragment once through LoadingBayRequestFragmentInjector. getContext and onGetLayoutInflater
 * hand out the wrapped context so that views can reach the fragment's component. The default
 * view-model factory is routed through Hilt's fragment factory.
 */
package com.dalteza.fusionapplication.feature.loadingbay.request;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.dalteza.fusionapplication.common.base.CbreFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_LoadingBayRequestFragment extends CbreFragment implements GeneratedComponentManagerHolder {
    /**
     * Wraps the host context. It is created on the first attach or getContext call, and nothing in
     * this class resets it.
     */
    private ContextWrapper componentContext;
    /**
     * Read once, together with the wrapper. While it is false, getContext returns null after the
     * fragment loses its host.
     */
    private boolean disableGetContextFix;
    /**
     * Volatile so that the double-checked lock in componentManager publishes a fully built manager
     * to other threads.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Both onAttach overloads call inject, and this flag lets only the first call inject.
     */
    private boolean injected = false;

    Hilt_LoadingBayRequestFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    private void initializeComponentContext() {
        // The null check keeps the first wrapper and flag for the fragment's lifetime, so later
        // calls do nothing.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }

    }

    /**
     * The unlocked read skips the lock once the field is set. The second check, under the lock,
     * stops two threads from each creating a manager.
     */
    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized(this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }

        return this.componentManager;
    }

    /**
     * Called at most once per fragment, from componentManager.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Nullable
    @Override
    public Context getContext() {
        // With no host and the fix on, this returns null rather than the old wrapper. With the fix
        // disabled, the earlier wrapper comes back.
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        }
        this.initializeComponentContext();
        return this.componentContext;
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so that view models Hilt provides can be built for this
        // fragment.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        if (!this.injected) {
            // The flag is set before injecting. The cast assumes the runtime class is
            // LoadingBayRequestFragment.
            this.injected = true;
            ((LoadingBayRequestFragmentInjector)this.generatedComponent()).injectLoadingBayRequestFragment((LoadingBayRequestFragment) UnsafeCasts.unsafeCast(this));
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        // super.onAttach runs first so that super.getContext is set when the wrapper is built, and
        // members are injected before onCreate.
        super.onAttach(context);
        this.initializeComponentContext();
        this.inject();
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        // Views inflated with this inflater get a context that leads back to this fragment's
        // component.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }

    @Override
    @Deprecated
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        boolean sameActivity;
        // An existing wrapper must belong to this same activity. A different activity means the
        // fragment outlived its host, and checkState fails with the message below.
        if (wrapper != null && FragmentComponentManager.findActivity(wrapper) != activity) {
            sameActivity = false;
        } else {
            sameActivity = true;
        }

        Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initializeComponentContext();
        this.inject();
    }
}
