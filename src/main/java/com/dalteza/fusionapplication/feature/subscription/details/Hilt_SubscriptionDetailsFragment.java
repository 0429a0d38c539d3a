/*
 * Provides Hilt injection and a component-aware context for SubscriptionDetailsFragment. Both
 * onAttach overloads build a ContextWrapper around the base context once and then inject; the
 * injected flag keeps injection to a single run. getContext returns that wrapper, and
 * onGetLayoutInflater wraps every inflater in the same way. The component manager is created
 * lazily under a lock and serves generatedComponent and inject. The default ViewModel factory is
 * wrapped so Hilt-aware view models resolve from the fragment.
 */
package com.dalteza.fusionapplication.feature.subscription.details;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.dalteza.fusionapplication.common.base.CbreFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SubscriptionDetailsFragment extends CbreFragment implements GeneratedComponentManagerHolder {
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Built on the first attach or getContext call and never rebuilt, so a later attach to a
   * different activity is rejected in onAttach(Activity).
   */
  private ContextWrapper componentContext;

  /**
   * Read from the base context together with the wrapper. When true, getContext keeps returning
   * the wrapper even after the base context is gone.
   */
  private boolean disableGetContextFix;

  private boolean injected = false;

  Hilt_SubscriptionDetailsFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      // super.getContext is used so the wrapper is built around the host's raw context rather than
      // around itself.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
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
  public Context getContext() {
    // Returns null while detached, as Fragment.getContext does. When FragmentGetContextFix is
    // disabled, it instead keeps returning the cached wrapper.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((SubscriptionDetailsFragmentInjector) generatedComponent()).injectFragment((SubscriptionDetailsFragment) UnsafeCasts.<SubscriptionDetailsFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The context is wrapped before injection. Because of the injected flag, inject runs only once
    // across both onAttach overloads.
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // Each inflater comes from a fresh wrapper around the base inflater, so inflated views see the
    // fragment's component context.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Check if activity is same in case onAttach(Context) was called first with a different
    // Context-wrapped Activity.
    Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
