/*
 * Declares Hilt's ViewModelComponent type, exposing view model factories through
 * ViewModelFactoriesEntryPoint.
 */
package com.dalteza.fusionapplication.common.base;


public abstract class BaseWorker implements dagger.hilt.android.components.ViewModelComponent,
        dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
}
