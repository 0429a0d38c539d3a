/*
 * Declares Hilt's SingletonComponent type: ApplicationInjector lets it inject CbreApplication, and
 * its entry points expose the activity-retained component builder and the FragmentGetContextFix
 * flag.
 */
package com.dalteza.fusionapplication.common.base;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;

public abstract class ApplicationComponent implements ApplicationInjector,
        dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        dagger.hilt.components.SingletonComponent,
        dagger.hilt.internal.GeneratedComponent {
}
