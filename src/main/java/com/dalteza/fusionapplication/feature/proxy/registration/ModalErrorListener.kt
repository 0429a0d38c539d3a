/*
 * Handles the error dialog's trouble-registering action by opening the trouble-registering screen
 * on the fragment's activity, passing a fixed tag and the failure's message.
 */
package com.dalteza.fusionapplication.feature.proxy.registration

import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment

class ModalErrorListener(private val error: Throwable, private val fragment: ProxyRegistrationFragment) : CbreModalDialog.ModalDialogListener {

    override fun onTroubleRegisteringClick() {
        // error.message can be null, and requireActivity throws if the fragment is detached when
        // the click arrives.
        MobileAccessTroubleRegisteringFragment.newInstance("requestProxyAccess", error.message)
            .display(fragment.requireActivity())
    }

}
