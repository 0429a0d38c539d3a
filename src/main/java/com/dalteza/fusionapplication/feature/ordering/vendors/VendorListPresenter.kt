package com.dalteza.fusionapplication.feature.ordering.vendors

import app.ordering.ui.CartSession
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.model.response.ordering.RitualIntegration
import com.dalteza.fusionapplication.data.model.response.ordering.Vendor
import com.dalteza.fusionapplication.data.model.response.ordering.VendorList
import com.dalteza.fusionapplication.data.model.response.ordering.Vendors
import policy.PolicyManager

/**
 * The vendor list: loads the building's vendors through [interactor] (whose view this is), and
 * opens a tapped vendor as its own web page, through its Ritual sign-in, or as its menu.
 */
class VendorListPresenter(
    private val interactor: VendorsPresenter,
    private val vendorId: String?,
    private val resourceWrapper: ResourceWrapper,
    private val policyManager: PolicyManager?
) : VendorsPresenter.VendorsView {

    interface VendorListView {
        fun presentBrowser(url: String, isExternal: Boolean, eventDesc: String?)
        fun presentEmptyState()
        fun presentVendor(vendor: Vendor)
        fun presentEventTrack(vendor: Vendor)
        fun presentMessage(message: Int)
        fun presentRitualVendor(vendorName: String, ritualIntegration: RitualIntegration)
        fun presentVendorList(vendorAdapterItems: List<VendorAdapterItem>)
        fun presentVendorTerms()
        fun showLoading()
        fun hideLoading()
    }

    private var view: VendorListView? = null

    /** The vendors of the last load; null while a load is out or after it failed. */
    var vendorLists: List<VendorList>? = null
        private set

    fun setView(view: VendorListView?) {
        this.view = view
    }

    fun loadVendors(buildingId: String, category: String?) {
        // The list is loaded only while none is shown, so a failure of this load shows the empty state.
        vendorLists = null
        view?.showLoading()
        interactor.loadVendors(buildingId, category)
    }

    fun loadVendorDetail(vendorId: String) {
        view?.showLoading()
        interactor.loadVendorDetail(vendorId)
    }

    fun isVendorAvailable(vendorId: String): Boolean =
        vendorLists?.any { it.vendorDetails?.vendorID == vendorId } == true

    private fun onVendorClicked(vendorList: VendorList) {
        val details = vendorList.vendorDetails ?: return
        if (details.isAvailable.equals("false", ignoreCase = true)) {
            view?.presentMessage(R.string.ordering_vendor_unavailable_title)
            return
        }
        val ritual = vendorList.integrations?.ritual
        when {
            ritual != null -> view?.presentRitualVendor(details.name.orEmpty(), ritual)
            !details.webViewUrl.isNullOrBlank() ->
                view?.presentBrowser(details.webViewUrl, !details.useInternalBrowser, details.name)
            else -> details.vendorID?.let { loadVendorDetail(it) }
        }
    }

    override fun showError(error: String) {
        view?.hideLoading()
        if (vendorLists.isNullOrEmpty()) {
            view?.presentEmptyState()
        } else {
            view?.presentMessage(R.string.ordering_vendor_unavailable_title)
        }
    }

    override fun showVendor(vendor: Vendor?) {
        view?.hideLoading()
        vendor ?: return
        // The menu and product screens read the vendor from the cart session.
        CartSession.selectedVendor = vendor
        view?.presentEventTrack(vendor)
        view?.presentVendor(vendor)
    }

    override fun showVendors(vendors: Vendors?) {
        view?.hideLoading()
        val list = vendors?.vendorList.orEmpty()
        vendorLists = list
        if (list.isEmpty()) {
            view?.presentEmptyState()
        } else {
            view?.presentVendorList(list.map { VendorAdapterItem(it, ::onVendorClicked) })
            // Vendor terms the user has not answered yet are asked for, all together, here.
            if (policyManager?.policies?.vendorPolicies.orEmpty().any { !it.isPolicyChecked }) {
                view?.presentVendorTerms()
            }
        }
    }
}
