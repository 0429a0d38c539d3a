/*
 * Declares Hilt's ActivityComponent type for the main, ritual auth and splash activity injectors;
 * FragmentComponentBuilderEntryPoint lets Hilt build fragment components beneath it, and
 * ActivityEntryPoint supplies default view model factories.
 */
package com.dalteza.fusionapplication.common.base;

import com.dalteza.fusionapplication.common.MainActivityInjector;
import com.dalteza.fusionapplication.feature.ordering.vendordetails.RitualAuthActivityInjector;
import com.dalteza.fusionapplication.feature.splash.SplashActivityInjector;

public abstract class BaseFragment implements
        MainActivityInjector,
        RitualAuthActivityInjector,
        SplashActivityInjector,
        dagger.hilt.android.components.ActivityComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
}
