package com.dalteza.fusionapplication.feature.loadingbay.bays

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.format.setItems
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentLoadingBayListBinding
import com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/** The "new request" tab of the loading bay screen: the building's bays; a tap opens the request form. */
class LoadingBayListFragment : Hilt_LoadingBayListFragment(R.layout.fragment_loading_bay_list) {

    companion object {
        @JvmStatic
        fun newInstance(): LoadingBayListFragment = LoadingBayListFragment()
    }

    private val viewModel: LoadingBaysViewModel by viewModels()
    private val binding by viewBinding(FragmentLoadingBayListBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed for the fragment's life, not its view's: a new view must not open the last
        // chosen bay's form again.
        viewModel.getSelectedBay().observe(this) { bay ->
            LoadingBayRequestFragment.newInstance(bay).display(activity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getListState().observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    binding.loadingBayList.setItems(state.data.orEmpty())
                }
                is Resource.Error -> {
                    hideLoading()
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        viewModel.fetchLoadingBays()
    }
}
