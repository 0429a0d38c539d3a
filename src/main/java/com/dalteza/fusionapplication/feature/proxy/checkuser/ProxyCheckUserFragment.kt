/*
 * Shows a loading state while its view model checks the user's proxy status. Once that check
 * finishes, the fragment replaces itself with the proxy cards screen for an authorized user, the
 * registration screen for an unregistered one, or the request-access screen on any error. onCreate
 * registers the observer before asking for the check, and the check waits for UiUtils.whenReady,
 * so its results reach handleState.
 */
package com.dalteza.fusionapplication.feature.proxy.checkuser

import android.os.Bundle
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.feature.mobileaccess.requestaccess.MobileAccessRequestAccessFragment
import com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsFragment
import com.dalteza.fusionapplication.feature.proxy.registration.ProxyRegistrationFragment
import com.dalteza.fusionapplication.utility.UiUtils
import timber.log.Timber

class ProxyCheckUserFragment : Hilt_ProxyCheckUserFragment(R.layout.fragment_mobile_access_check_user) {
    companion object {
        fun newInstance(): ProxyCheckUserFragment {
            return ProxyCheckUserFragment()
        }
    }

    val viewModel: ProxyCheckUserViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.stateLiveData.observe(this) { handleState(it) }
        UiUtils.whenReady(activity) { viewModel.checkUser() }
    }

    private fun handleState(state: Resource<ProxyCheckUserViewModel.UiState>) {
        when (state) {
            is Resource.Success -> {
                hideLoading()

                // Covers both UiState objects. A new state added to the sealed class would need
                // its own branch here to be shown.
                when (state.data) {
                    ProxyCheckUserViewModel.UiState.Authorized -> ProxyCardsFragment.newInstance().display(activity, false)
                    ProxyCheckUserViewModel.UiState.Unregistered -> ProxyRegistrationFragment.newInstance().display(activity, false)
                }
            }
            is Resource.Loading -> showLoading()
            is Resource.Error -> {
                hideLoading()
                Timber.e(state.throwable)
                // Reached by every failure path in the view model: a non-user, a failed status
                // request, a rejected token and exhausted login retries.
                MobileAccessRequestAccessFragment.newInstance("requestProxyAccess").display(activity, false)

            }
        }
    }
}
