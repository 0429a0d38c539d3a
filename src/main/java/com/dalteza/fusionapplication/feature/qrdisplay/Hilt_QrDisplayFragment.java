package com.dalteza.fusionapplication.feature.qrdisplay;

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

/** A base class for fragments that are members of Hilt. */
public abstract class Hilt_QrDisplayFragment extends CbreFragment implements GeneratedComponentManagerHolder {
  /** The Hilt ComponentManager. */
  private volatile FragmentComponentManager componentManager;

  /** Lock used to guard the ComponentManager initialization. */
  private final Object componentManagerLock = new Object();

  /** Whether this fragment has been injected. */
  private boolean injected = false;

  /** A Fragment Context wrapper for the Hilt ComponentManager. */
  private ContextWrapper componentContext;

  /** A boolean that caches whether fragment getContext fix is disabled. */
  private boolean disableGetContextFix;

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  Hilt_QrDisplayFragment() {}

  /** Ensures that the component context has been initialized. */
  private void initializeComponentContext() {
    // Created once and kept, so later calls reuse it, even after detach.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /** Returns the component manager that manages the component used to inject this object. */
  public final FragmentComponentManager componentManager() {
    // The volatile field plus a second check under the lock mean only one manager is ever created.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /** Creates a new component manager. */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // With no attached context this returns null, unless the cached flag is set; then the earlier
    // wrapper is returned.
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

  /** Injects this fragment at most once; called from both onAttach callbacks. */
  protected void inject() {
    // Set before injecting, so the second onAttach callback, or a retry after a failed injection,
    // does nothing.
    if (!injected) {
      injected = true;
      ((QrDisplayFragmentComponent) generatedComponent())
          .inject((QrDisplayFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    // Super runs first so super.getContext() is non-null when the wrapper is built.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated here get a context wrapped with this fragment, so they can reach its
    // component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  /**
   * Also attaches through the older onAttach(Activity) callback; inject() makes sure the
   * injection happens only once.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Read before initializing: a non-null wrapper comes from an earlier attach and must point at
    // this same activity.
    ContextWrapper wrappedContext = componentContext;
    Preconditions.checkState(
        wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initializeComponentContext();
    inject();
  }
}
