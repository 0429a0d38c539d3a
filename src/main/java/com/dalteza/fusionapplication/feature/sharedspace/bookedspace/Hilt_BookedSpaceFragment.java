package com.dalteza.fusionapplication.feature.sharedspace.bookedspace;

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
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

/**
 * Hilt base for BookedSpaceFragment. It supplies a wrapped context, a lazily created component and
 * one-time member injection on attach.
 */
public abstract class Hilt_BookedSpaceFragment extends CbreFragment implements GeneratedComponentManagerHolder {
  /** The component manager instance for this Hilt fragment. */
  private volatile FragmentComponentManager componentManager;

  /** Lock used for accessing componentManager. */
  private final Object componentManagerLock = new Object();

  /** Flag to ensure that the inject method is only called once. */
  private boolean injected = false;

  /** Constructs a Hilt_BookedSpaceFragment. */
  Hilt_BookedSpaceFragment(int layoutId) {
    super(layoutId);
  }

  /**
   * Initializes the componentContext to {@code super.getContext()} wrapped by
   * {@link FragmentComponentManager}.
   *
   * <p>The new componentContext will be used as the parent of the LayoutInflater.
   */
  private void initializeComponentContext() {
    // Runs only once. Later calls keep the first wrapper, which onAttach(Activity) relies on to
    // detect reattachment.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /** Returns the component manager, creating it lazily. */
  public final FragmentComponentManager componentManager() {
    // Double-checked locking. componentManager is volatile so that a fully built instance is
    // visible to other threads without locking.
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
   *
   * <p>This can be overridden to create a custom {@link FragmentComponentManager}.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /** The ContextWrapper for the componentManager. */
  private ContextWrapper componentContext;

  /** Flag to check if {@link FragmentGetContextFix} is disabled. */
  private boolean disableGetContextFix;

  /**
   * Returns the context we use for the componentManager.
   */
  @Override
  public Context getContext() {
    // Returns null while detached unless the context fix is disabled. When it is disabled, the
    // wrapper is built from a null base context.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  /**
   * Returns the default ViewModel factory provided by Hilt.
   */
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(
            this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * This method is called from {@link #onAttach} to inject members on the Hilt generated parent
   * class.
   */
  protected void inject() {
    // The injected flag makes repeated onAttach calls inject only once.
    if (!injected) {
      injected = true;
      ((BookedSpaceFragmentInjector) this.generatedComponent()).inject((BookedSpaceFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  /**
   * Fails if the fragment is attached again to a different activity.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapperContext = componentContext;
    // A fragment reattached to a different activity would keep a wrapper bound to the old one, so
    // this fails fast.
    Preconditions.checkState(wrapperContext == null || FragmentComponentManager.findActivity(wrapperContext) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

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
    LayoutInflater cloneInContext = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through this inflater receive the Hilt-wrapped context.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(cloneInContext, this));
  }
}
