/*
 * Turns an inflated view into its LoadingBayMainBinding and is handed to the fragment's
 * view-binding delegate as a function object.
 */
package com.dalteza.fusionapplication.feature.loadingbay

import android.view.View
import com.dalteza.fusionapplication.databinding.LoadingBayMainBinding

internal object LoadingBayBindingFactory : (View) -> LoadingBayMainBinding {
    override fun invoke(view: View): LoadingBayMainBinding = LoadingBayMainBinding.bind(view)
}
