/*
 * Fetches vendor data from OrderRepository and reports each result to a single listener.
 * loadVendors requests the vendors for a building, optionally filtered by category, and
 * loadVendorDetail requests one vendor by id. On success the result, which may be null, is passed
 * on unchanged; on failure the error message is logged at debug level and passed to showError. The
 * view must be assigned before a response arrives, or that response is dropped.
 */
package com.dalteza.fusionapplication.feature.ordering.vendors

import com.dalteza.fusionapplication.common.base.BaseInteractor
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.ordering.Vendor
import com.dalteza.fusionapplication.data.model.response.ordering.Vendors
import com.dalteza.fusionapplication.data.repository.OrderRepository
import timber.log.Timber
import com.dalteza.fusionapplication.data.model.ErrorResponse

class VendorsPresenter(
    private val orderingRepository: OrderRepository
) : BaseInteractor() {

    interface VendorsView {
        fun showError(error: String)
        fun showVendor(vendor: Vendor?)
        fun showVendors(vendors: Vendors?)
    }

    /**
     * Set by the fragment to the VendorListPresenter; results arriving while it is null are
     * discarded.
     */
    var view: VendorsView? = null

    fun loadVendorDetail(vendorId: String) {
        orderingRepository.fetchVendor(vendorId, object : ResponseCallback<Vendor> {
            override fun onError(errorResponse: ErrorResponse) {
                Timber.d(errorResponse.message)
                view?.showError(errorResponse.message)
            }

            override fun onSuccess(vendor: Vendor?) {
                view?.showVendor(vendor)
            }
        })
    }

    fun loadVendors(
        buildingId: String,
        category: String?
    ) {
        // A null category is passed through to the repository unchanged.
        orderingRepository.fetchBuildingVendors(buildingId, category, object : ResponseCallback<Vendors> {
            override fun onError(errorResponse: ErrorResponse) {
                Timber.d(errorResponse.message)
                view?.showError(errorResponse.message)
            }

            override fun onSuccess(vendors: Vendors?) {
                view?.showVendors(vendors)
            }
        })
    }
}
