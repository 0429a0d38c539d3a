/*
 * Wraps the generated bind call as a (View) -> binding function, which the dialog's viewBinding
 * delegate uses to bind its inflated layout.
 */
package com.dalteza.fusionapplication.feature.dallanex.reset_pin

import android.view.View
import com.dalteza.fusionapplication.databinding.DialogDallanexResetPinConfirmationBinding

internal object BindingFactory : (View) -> DialogDallanexResetPinConfirmationBinding {
    override fun invoke(view: View): DialogDallanexResetPinConfirmationBinding {
        return DialogDallanexResetPinConfirmationBinding.bind(view)
    }
}
