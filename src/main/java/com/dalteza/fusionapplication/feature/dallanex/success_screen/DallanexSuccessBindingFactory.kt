/*
 * Turns an inflated view into its KastleSuccessBinding and is handed to the fragment's
 * view-binding delegate as a function object.
 */
package com.dalteza.fusionapplication.feature.dallanex.success_screen

import android.view.View
import com.dalteza.fusionapplication.databinding.KastleSuccessBinding

internal object DallanexSuccessBindingFactory : (View) -> KastleSuccessBinding {
    override fun invoke(view: View): KastleSuccessBinding = KastleSuccessBinding.bind(view)
}
