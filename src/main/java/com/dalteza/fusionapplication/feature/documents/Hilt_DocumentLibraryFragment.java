/*
 * Base fragment that hooks DocumentLibraryFragment into Hilt. On attach it builds a
 * component-aware context wrapper, then injects members once through the
 * DocumentLibraryFragmentInjector cast from the lazily created FragmentComponentManager's
 * component. getContext and onGetLayoutInflater hand out wrapped contexts so lookups and inflated
 * views resolve against the fragment's component. getDefaultViewModelProviderFactory routes view
 * model creation through Hilt's fragment factory, with the superclass factory as the delegate.
 */
package com.dalteza.fusionapplication.feature.documents;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.dalteza.fusionapplication.common.base.CbreFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DocumentLibraryFragment extends CbreFragment implements GeneratedComponentManagerHolder {
  private ContextWrapper componentContext;

  private boolean disableGetContextFix;

  /**
   * Volatile so that a manager published inside the synchronized block is seen fully by threads
   * taking the unlocked fast path.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * The framework's onAttach(Context) also invokes onAttach(Activity), and both overloads call
   * inject, so this flag makes whichever runs second a no-op.
   */
  private boolean injected = false;

  Hilt_DocumentLibraryFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  @Override
  public Context getContext() {
    // Returns null while detached unless FragmentGetContextFix was disabled at first attach. In that
    // case the cached wrapper is still returned after detach.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  private void initializeComponentContext() {
    // Only the first call builds the wrapper, so both the cached context and the fix flag reflect
    // the first attach.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * @return The component managing Hilt related injection in the fragment
   */
  public final FragmentComponentManager componentManager() {
    // Double-checked: the outer test skips locking once the manager exists, and the inner test
    // stops two threads that both saw null from each creating one.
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
   * Creates the component manager.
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
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    if (!injected) {
      // Set before the injector call, so an injection that throws is not retried by a later
      // attach.
      injected = true;
      ((DocumentLibraryFragmentInjector) generatedComponent()).injectFragment(UnsafeCasts.<DocumentLibraryFragment>unsafeCast(this));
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
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Rewraps the inflater's context so views inflated for this fragment see its component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper componentContext = this.componentContext;
    // Throws if an earlier attach cached a wrapper for a different activity, as happens when the
    // same fragment instance survives an activity recreation.
    Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
