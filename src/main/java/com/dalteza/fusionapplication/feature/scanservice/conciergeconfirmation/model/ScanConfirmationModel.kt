/*
 * Holds a scanned service's confirmation data in one Serializable object: customer, status, pickup
 * and completion times, checked-out services and completed custom fields. It also maps raw mode
 * strings to ServiceMode.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.model

import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField
import com.dalteza.fusionapplication.feature.scanservice.ServiceState
import java.io.Serializable

class ScanConfirmationModel (
        val serviceId: String,
        val customerName: String,
        val customerCompany: String,
        private val checkedOutScannerName: String?,
        private val avatar: String,
        val currentStatus: ServiceState,
        val pickupAt: String,
        private val completeAt: String,
        val serviceName: String,
        val checkedOutServices: List<CheckedOutService>,
        val customFields: List<CompletedCustomField>
) : Serializable{
        enum class ServiceMode(val id: String) {
                LOAN("loan"),
                OTHER("");

                companion object {
                        @JvmStatic
                        fun getServiceMode(mode: String): ServiceMode {
                                return ServiceMode.Companion.matchMode(
                                        mode
                                )
                        }
                        fun matchMode(mode: String): ServiceMode {
                                // The match ignores case, so "LOAN" and "Loan" both give LOAN, and
                                // any other string gives OTHER.
                                return if (!mode.equals(LOAN.id, ignoreCase = true)) OTHER else LOAN
                        }
                }
        }
}
