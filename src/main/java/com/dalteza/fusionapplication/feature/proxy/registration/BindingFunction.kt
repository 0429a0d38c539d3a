/*
 * Turns the registration fragment's inflated root view into its generated view binding, for the
 * viewBinding delegate.
 */
package com.dalteza.fusionapplication.feature.proxy.registration

import android.view.View
import com.dalteza.fusionapplication.databinding.FragmentMobileAccessRegisterBinding

internal object BindingFunction : (View) -> FragmentMobileAccessRegisterBinding {

    override fun invoke(view: View) = FragmentMobileAccessRegisterBinding.bind(view)

}
