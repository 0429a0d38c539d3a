/*
 * Gives SelectPaymentMethodBottomSheet Hilt injection on top of CustomBottomSheet. The first
 * attach builds a context wrapper around the host context. inject then asks the lazily made
 * fragment component, seen as a SelectPaymentMethodInjector, to fill the sheet's fields once.
 * getContext and onGetLayoutInflater hand out wrapped contexts, and the default view-model factory
 * goes through Hilt.
 */
package com.dalteza.fusionapplication.feature.payment.selectpayment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.dalteza.fusionapplication.customview.CustomBottomSheet;

import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Base for SelectPaymentMethodBottomSheet that holds its component and fills its injected fields; inject
 * casts this to that subclass.
 */
public abstract class Hilt_SelectPaymentMethodBottomSheet extends CustomBottomSheet implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the double-checked creation in componentManager publishes a fully built manager to
   * other threads.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private ContextWrapper componentContext;

  private boolean disableGetContextFix;

  private boolean injected = false;

  /**
   * Builds the wrapper only once; later attaches reuse it, and onAttach(Activity) checks a
   * re-attach against it.
   */
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext =
          FragmentComponentManager.createContextWrapper(super.getContext(), /*fragment=*/ this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Before the first attach the flag is still false, so a detached sheet reports null. Once the
    // fix is disabled, a detached sheet keeps returning the cached wrapper.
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

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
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

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      // Set before injecting, so a second attach callback finds the flag set and does not inject
      // twice.
      injected = true;
      ((SelectPaymentMethodInjector) generatedComponent())
          .injectBottomSheet(UnsafeCasts.<SelectPaymentMethodBottomSheet>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    // In androidx, super.onAttach(Context) forwards to onAttach(Activity) when an activity hosts
    // the fragment. That overload usually initializes and injects first, and these two calls then
    // find the work done.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    return LayoutInflater.from(
        FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws IllegalStateException when the sheet is attached again to a different activity from
    // the one its cached wrapper was built from.
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
