/*
 * Shows the list of food and beverage vendors for a building and opens the menu of the vendor a
 * user picks. On creation it reads the vendor id and category from its arguments and wires a
 * VendorListPresenter to a VendorsPresenter interactor, which fetches from OrderRepository. The
 * presenter is attached in onViewCreated and onResume and detached in onPause, so callbacks only
 * reach a live screen. When the list arrives, a vendor id passed in is used once to load that
 * vendor directly, then cleared. The same arguments bundle, with the vendor name added, is
 * forwarded to VendorMenuFragment.
 */
package com.dalteza.fusionapplication.feature.ordering.vendors

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import app.format.isNotBlankText
import app.format.setItems
import app.ordering.ui.CartSession
import app.ordering.ui.setSelectedVendor
import policy.PolicyManager
import com.dalteza.fusionapplication.feature.ordering.vendors.VendorAdapterItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.customview.SpacingItemDecoration
import com.dalteza.fusionapplication.data.model.response.ordering.RitualIntegration
import com.dalteza.fusionapplication.data.model.response.ordering.Vendor
import com.dalteza.fusionapplication.data.model.response.ordering.VendorDetail
import com.dalteza.fusionapplication.data.repository.OrderRepository
import com.dalteza.fusionapplication.databinding.FragmentVendorsBinding
import com.dalteza.fusionapplication.feature.auth.AuthManager
import com.dalteza.fusionapplication.feature.legal.MultiTermsActivity
import com.dalteza.fusionapplication.feature.ordering.vendordetails.RitualAuthActivity
import com.dalteza.fusionapplication.feature.ordering.vendormenu.VendorMenuFragment
import com.dalteza.fusionapplication.utility.analytics.trackEventWithBundle
import com.dalteza.fusionapplication.utility.analytics.trackScreenView
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.ViewUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import timber.log.Timber

class VendorsFragment : CbreFragment(R.layout.fragment_vendors), VendorListPresenter.VendorListView {

    private var vendorsPresenter: VendorListPresenter? = null
    private val binding by viewBinding(FragmentVendorsBinding::bind)
    private var vendorId: String? = null
    private var category: String? = null
    /**
     * Snapshot of the presenter's vendor details, refreshed each time a vendor list is presented.
     */
    private var vendorDetailList: MutableList<VendorDetail> = mutableListOf()
    /**
     * Holds the same object as the fragment's arguments, so keys written here also change the
     * arguments.
     */
    private var bundle: Bundle? = null

    companion object {
        fun newInstance(
            vendorId: String?,
            category: String?
        ): VendorsFragment {
            val fragment = VendorsFragment()
            fragment.arguments = bundleOf("VendorId" to vendorId, "Category" to category)
            return fragment
        }

        fun create(vendorId: String?, category: String?) = newInstance(vendorId, category)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The vendor id is removed from the arguments after being read, so any later read of the
        // arguments yields no id. Category is kept, so reloads stay filtered.
        arguments.let {
            bundle = it
            vendorId = it?.getString("VendorId")
            category = it?.getString("Category")
            it?.remove("VendorId")
        }
        val vendorsInteractor = VendorsPresenter(OrderRepository())
        vendorsPresenter = VendorListPresenter(
            vendorsInteractor,
            vendorId,
            resourceWrapper,
            PolicyManager.getInstance()
        ).also {
            // The interactor reports results to the list presenter, which in turn drives this
            // fragment through setView.
            vendorsInteractor.view = it
        }
    }

    override fun onDestroy() {
        // Clears the cart's selected vendor when the fragment is destroyed, as onResume also does
        // on returning to the list.
        CartSession.setSelectedVendor(null)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Detaching here means fetch results arriving while paused are not delivered to this
        // fragment.
        vendorsPresenter?.setView(null)
    }

    override fun onResume() {
        super.onResume()
        trackScreenView(
            activity,
            ScreenName.F_B_MENU_VENDOR_LIST.key,
            EventCategory.FOOD_AND_BEV.key,
            null
        )
        CartSession.setSelectedVendor(null)
        vendorsPresenter?.setView(this)
        //Checking if recycler view adapter is un-initialised or empty.
        if (binding.vendorRecyclerView.adapter == null || binding.vendorRecyclerView.adapter?.itemCount == 0) {
            UiUtils.runWithPrecondition(activity) {
                vendorsPresenter?.loadVendors(cbreConfig.buildingData.buildingID, category)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vendorsPresenter?.setView(this)
        binding.vendorRecyclerView.addItemDecoration(SpacingItemDecoration())
    }

    override fun presentBrowser(url: String, isExternal: Boolean, eventDesc: String?) {
        ViewUtils.openBrowser(isExternal, requireContext(), UiUtils.formatUrl(url), eventDesc) {
            Timber.e(it)
        }
    }

    override fun presentEmptyState() {
        binding.emptyStateView.populate(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_ordering_empty_state),
            getStringFromResourceWrapper(R.string.ordering_no_vendors_title),
            getStringFromResourceWrapper(R.string.ordering_no_vendors_subtitle),
            null,
            false,
            null
        )
        binding.vendorRecyclerView.isVisible = false
        binding.emptyStateView.isVisible = true
    }

    override fun presentVendor(vendor: Vendor) {
        // The name is written into the arguments bundle, which also carries the category, and the
        // whole bundle becomes the menu fragment's arguments.
        bundle?.putString("VendorName", vendor.details?.name)
        bundle?.let {
            VendorMenuFragment.newInstance(it).display(requireActivity())
        }
    }

    override fun presentEventTrack(vendor: Vendor) {
        vendor.details?.let {
            configureEventTrack(
                it.vendorID,
                it.name,
            )
        }
    }

    override fun presentMessage(message: Int) {
        showShortToast(getStringFromResourceWrapper(message))
    }

    override fun presentRitualVendor(vendorName: String, ritualIntegration: RitualIntegration) {
        val ritualParams =
            AuthManager.ProviderProfile(
                vendorName,
                ritualIntegration.clientSecret,
                ritualIntegration.clientId,
                ritualIntegration.authenticationServer,
            )
        RitualAuthActivity.start(
            this,
            ritualParams,
            ritualIntegration.accessToken.orEmpty(),
            8001
        )
    }

    /**
     * The incoming vendor id is used at most once. It is blanked if the presenter does not have
     * that vendor, used to load its details if still non-blank, and then always cleared. A later
     * list delivery, for example after a reload, therefore does not open a vendor again.
     */
    override fun presentVendorList(vendorAdapterItems: List<VendorAdapterItem>) {
        //If vendor id not available in list remove vendorID
        if (vendorId.isNotBlankText() && vendorsPresenter?.isVendorAvailable(
                vendorId.orEmpty()
            ) == false
        ) {
            vendorId = ""
        }
        binding.vendorRecyclerView.setItems(vendorAdapterItems)
        binding.vendorRecyclerView.isVisible = true
        binding.emptyStateView.isVisible = false
        //Load only if vendorID available
        vendorId?.let { vID ->
            if (vendorId.isNotBlankText())
                // Only this path loads a single vendor directly. Normal taps go through
                // presentVendor.
                vendorsPresenter?.loadVendorDetail(vID)
        }
        vendorId = ""
        // Falls back to an empty list when the presenter is gone or has no vendors.
        vendorDetailList = vendorsPresenter?.vendorLists?.map {
            it.vendorDetails
        }?.toMutableList() ?: mutableListOf()
    }

    override fun presentVendorTerms() {
        startActivity(MultiTermsActivity.createIntent(requireContext(), MultiTermsActivity.Mode.WRITE))
    }

    override fun showLoading() {
        binding.vendorsProgressBar.appProgressBar.isVisible = true
    }

    override fun hideLoading() {
        binding.vendorsProgressBar.appProgressBar.isVisible = false
    }

    private fun configureEventTrack(vendorId: String?, vendorName: String?) {
        // The vendor id is passed both as a separate argument and inside the parameter bundle
        // alongside the vendor name.
        requireContext().trackEventWithBundle(
            EventName.FOOD_AND_BEV_VENDOR_TAPPED.key,
            EventCategory.FOOD_AND_BEV.key,
            vendorId,
            bundleOf(
                EventParameter.VENDOR_ID.key to vendorId,
                EventParameter.VENDOR_NAME.key to vendorName
            )
        )
    }
}
