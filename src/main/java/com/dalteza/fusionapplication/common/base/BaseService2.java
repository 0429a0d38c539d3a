package com.dalteza.fusionapplication.common.base;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

/**
 * Subclasses must provide injectApplication(CbreApplication) plus the methods of the other listed
 * interfaces.
 */
public abstract class BaseService2 implements ApplicationInjector,
        cn.a_2.a_3,
        ActivityRetainedComponentManager.b_2,
        hn.a_2 {
}
