/*
 * Shows the registration screen with the user's email and drives proxy registration from it. The
 * register button asks the view model to register, and the fragment observes the view model's
 * state to show loading, move to authentication on success, or report errors. The observer is tied
 * to the fragment's own lifecycle, so it survives view recreation.
 */
package com.dalteza.fusionapplication.feature.proxy.registration

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.feature.proxy.authentication.ProxyAuthenticationFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import com.dalteza.fusionapplication.data.model.Resource
import timber.log.Timber
import java.net.SocketTimeoutException

@AndroidEntryPoint
class ProxyRegistrationFragment :
    Hilt_ProxyRegistrationFragment(R.layout.fragment_mobile_access_register) {

    companion object {
        fun newInstance() = ProxyRegistrationFragment()
    }

    private val viewModel by viewModels<ProxyRegistrationViewModel>()
    private val binding by viewBinding(BindingFunction)

    private fun goToAuthenticationScreen() {
        ProxyAuthenticationFragment.newInstance().display(activity, false)
    }

    private fun handleError(e: Throwable?) {
        hideLoading()
        Timber.e(e)

        // Timeouts are only logged; other errors offer the trouble-registering dialog
        if (e !is SocketTimeoutException && e != null) {
            // The listener keeps both the error and this fragment, so the dialog's
            // trouble-registering action can open the help screen with the error's message.
            CbreModalDialog.createCbreModalDialog(
                CbreModalDialog.DisplayMode.MOBILE_ACCESS_ERROR,
                ModalErrorListener(e, this)
            ).show(parentFragmentManager, null)
        }
    }

    /**
     * Success hides loading before navigating, and Loading only shows loading. Error goes to
     * handleError, which only hides loading and logs if the throwable is null.
     */
    private fun handleState(state: Resource<Unit>) = when (state) {
        is Resource.Success -> {
            hideLoading()
            goToAuthenticationScreen()
        }
        is Resource.Loading -> showLoading()
        is Resource.Error -> handleError(state.throwable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer uses the fragment as owner rather than viewLifecycleOwner, so only one
        // observer exists across view recreations, and LiveData replays the latest state to it
        // when it becomes active.
        viewModel.getState().observe(this, Observer { handleState(it) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(Color.WHITE)
        // The email comes from cbreConfig in the base class, not from the view model's user.
        binding.email.text = cbreConfig.user.emailAddress
        with(binding.registerButton) {
            isEnabled = true
            visibility = View.VISIBLE
            // Each tap calls registerProxy, which publishes Loading and sends a new request.
            setOnClickListener { viewModel.registerProxy() }
        }
        // Authentication is also reachable directly, without registering first.
        binding.authenticationButton.setOnClickListener { goToAuthenticationScreen() }
        binding.authenticationButton.visibility = View.VISIBLE
    }

}
