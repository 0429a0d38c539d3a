/*
 * Declares Hilt's ActivityRetainedComponent type; its entry points hand out ActivityComponent
 * builders and the retained lifecycle, placing it between the singleton and activity components.
 */
package com.dalteza.fusionapplication.common.base;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;

public abstract class BaseViewModel implements dagger.hilt.android.components.ActivityRetainedComponent,
        dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
}
