/*
 * Sets up dependency injection for ProxyCardsFragment. The first attach wraps the host context in
 * a component context and injects once through the component, cast to ProxyCardsInjector. The
 * overridden getContext and layout inflater give out wrapped contexts tied to that component. A
 * lazily built, shared component manager backs generatedComponent, and view models are created
 * through Hilt's default fragment factory.
 */
package com.dalteza.fusionapplication.feature.proxy.cards;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import com.dalteza.fusionapplication.common.base.CbreFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ProxyCardsFragment extends CbreFragment implements GeneratedComponentManagerHolder {
  private ContextWrapper componentContext;

  /**
   * Read without the lock first and written only inside it; volatile makes that fast path see a
   * complete manager. A subclass can swap the manager by overriding createComponentManager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean disableGetContextFix;

  private boolean injected = false;

  Hilt_ProxyCardsFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  /**
   * The null check makes this idempotent. The wrapper stays for the fragment's lifetime, and
   * disableGetContextFix is set at the same moment.
   */
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), /* fragment= */ this);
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

  /**
   * Creates the component manager. This method can be overridden by other classes to return a
   * different component manager.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Returns null while detached unless the fix has been disabled. In that case a wrapper created
    // earlier is still handed back.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
      this,
      super.getDefaultViewModelProviderFactory());  }

  /** Injects this fragment's dependencies once. */
  protected void inject() {
    // Setting the flag first keeps a second onAttach overload in the same attach from injecting
    // again. The fragment must be a ProxyCardsFragment for the cast to hold.
    if (!injected) {
      injected = true;
      ((ProxyCardsInjector) generatedComponent()).injectFragment(
          UnsafeCasts.<ProxyCardsFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // Wraps the inflater's context so that views inflated for this fragment can reach its
    // component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), /* fragment= */ this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    Preconditions.checkState(
      wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
      "onAttach called multiple times with different Context! Hilt Fragments "
        + "should not be retained.");
    initializeComponentContext();
    inject();
  }
}
