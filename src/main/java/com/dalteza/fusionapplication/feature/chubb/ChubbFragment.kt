/*
 * Screen that lists the credential rows built by ChubbViewModel and keeps them in step with the
 * device's NFC state. onCreate builds the view model through its factory and observes its state:
 * loading shows a spinner, success fills the list and an error is logged. It also opens the system
 * NFC settings on the settings event and registers an NfcObserver that passes state changes to
 * nfcCallback. onResume reads the adapter's current state each time the screen returns, and shows
 * an empty view instead of the list when the device has no NFC adapter.
 */
package com.dalteza.fusionapplication.feature.chubb

import ui.adapter.ViewBindingItem
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.customview.SpacingItemDecoration
import com.dalteza.fusionapplication.databinding.FragmentChubbAccessBinding
import com.dalteza.fusionapplication.feature.mobileaccess.model.State
import com.dalteza.fusionapplication.utility.NfcObserver
import com.dalteza.fusionapplication.feature.mobileaccess.openAction
import app.format.setItems
import com.dalteza.fusionapplication.data.model.Resource
import timber.log.Timber
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

class ChubbFragment : CbreFragment(R.layout.fragment_chubb_access) {
    private val binding: FragmentChubbAccessBinding by viewBinding(FragmentChubbAccessBinding::bind)

    lateinit var viewModel: ChubbViewModel

    private fun handleData(items: List<ViewBindingItem<*>>) {
        hideLoading()
        binding.credentialsList.setItems(items)
    }

    /**
     * An error only ends loading and logs the message at debug level; the list keeps whatever it
     * last showed.
     */
    private fun handleError(it: String?) {
        hideLoading()
        it?.let { Timber.d(it) }
    }

    private fun handleState(result: Resource<List<ViewBindingItem<*>>>) {
        when (result) {
            is Resource.Success -> handleData(result.data)
            is Resource.Loading -> showLoading()
            is Resource.Error -> handleError(result.throwable?.localizedMessage)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A factory is needed because the view model takes constructor arguments. Scoping it to
        // this fragment returns the same instance across configuration changes.
        viewModel = ViewModelProvider(
            this,
            ChubbViewModelFactory(
                resourceWrapper,
                AppContextHolder.getInstance()
            )
        )[ChubbViewModel::class.java]

        // Both observers use the fragment as lifecycle owner, so they are registered once per
        // fragment instance.
        viewModel.uiState.observe(this) { handleState(it) }

        viewModel.openSettingsEvent.observe(this) {
            context?.openAction(android.provider.Settings.ACTION_NFC_SETTINGS)
        }

        requireContext().let {
            lifecycle.addObserver(NfcObserver(it, viewModel::nfcCallback))
        }
    }

    override fun onResume() {
        super.onResume()

        // getDefaultAdapter returns null on a device without NFC hardware, and then only the empty
        // view is shown. Otherwise the enabled flag is pushed so the list matches a setting that
        // changed while the screen was away.
        NfcAdapter.getDefaultAdapter(requireContext())?.let {
            binding.credentialsList.isVisible = true
            binding.chubbEmptyView.isVisible = false

            if (it.isEnabled) {
                viewModel.nfcCallback(State.STATE_ON)
            } else {
                viewModel.nfcCallback(State.STATE_OFF)
            }
        } ?: run {
            binding.credentialsList.isVisible = false
            binding.chubbEmptyView.isVisible = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                co.rallaro.sdk.R.color.white
            )
        )

        binding.credentialsList.addItemDecoration(
            SpacingItemDecoration()
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(): ChubbFragment = ChubbFragment()
    }
}
