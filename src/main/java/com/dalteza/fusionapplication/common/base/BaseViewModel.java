package com.dalteza.fusionapplication.common.base;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

/**
 * Abstract and empty; its whole contract comes from the listed interfaces.
 */
public abstract class BaseViewModel implements bn.b_2, dagger.hilt.android.internal.managers.a_2.a_3, ActivityRetainedComponentManager.c_2, hn.a_2 {
}
