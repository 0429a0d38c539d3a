package com.dalteza.fusionapplication.common.base;

import com.dalteza.fusionapplication.common.MainActivityInjector;
import com.dalteza.fusionapplication.feature.ordering.vendordetails.RitualAuthActivityInjector;
import com.dalteza.fusionapplication.feature.splash.SplashActivityInjector;

/**
 * Abstract and empty; concrete subclasses must implement every method of the listed interfaces.
 */
public abstract class BaseFragment implements
        MainActivityInjector,
        RitualAuthActivityInjector,
        SplashActivityInjector,
        bn.a_2,
        fn.a_2.a_3,
        dagger.hilt.android.internal.managers.e_2.a_2,
        hn.a_2 {
}
