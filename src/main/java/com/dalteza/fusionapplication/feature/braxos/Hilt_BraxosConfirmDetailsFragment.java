/*
 * Connects the confirm-details fragment to Hilt. On attach it wraps the host context, builds a
 * FragmentComponentManager on first use, and injects the fragment once through
 * BraxosConfirmDetailsFragment_GeneratedInjector. The wrapped context is what getContext and
 * onGetLayoutInflater return, and ViewModels made by the default factory go through Hilt. Both
 * onAttach overloads prepare the wrapper first and call inject afterwards.
 */
package com.dalteza.fusionapplication.feature.braxos;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.dalteza.fusionapplication.common.base.CbreFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class Hilt_BraxosConfirmDetailsFragment extends CbreFragment implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  private ContextWrapper componentContext;

  /**
   * Volatile is required because componentManager reads this field outside the lock on its fast
   * path.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Flips to true before injection starts, so later onAttach calls skip the injector.
   */
  private boolean injected = false;

  private boolean disableGetContextFix;

  Hilt_BraxosConfirmDetailsFragment(int layoutResId) {
    super(layoutResId);
  }

  @Override
  public Context getContext() {
    // Returns null while super has no context, for example before attach or after detach, unless
    // the fix flag read in initializeComponentContext is disabled.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public android.view.LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    return android.view.LayoutInflater.from(
        FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Read only once, together with the wrapper, because both are assigned only while
      // componentContext is still null.
      disableGetContextFix = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // The second null check under the lock means only one thread creates the manager, even if
        // two passed the outer check at once.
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

  /**
   * Called to inject the fragment if needed.
   */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((BraxosConfirmDetailsFragment_GeneratedInjector) generatedComponent()).injectConfirmDetailsFragment((BraxosConfirmDetailsFragment) dagger.hilt.internal.UnsafeCasts.<BraxosConfirmDetailsFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapperContext = componentContext;
    // Throws if a wrapper already exists and resolves to a different activity than the one now
    // attaching, since the fragment's component is tied to its first host.
    dagger.hilt.internal.Preconditions.checkState(wrapperContext == null || FragmentComponentManager.findActivity(wrapperContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
