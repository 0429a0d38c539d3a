/*
 * Serializable so newInstance can put it in a Bundle; pickedAt and completedAt must match
 * yyyy-MM-dd HH:mm:ss for the fragment to parse them.
 */
package com.dalteza.fusionapplication.feature.scanservice.complete

import com.dalteza.fusionapplication.feature.scanservice.ServiceState
import java.io.Serializable

data class ScanCompleteModel(
    val loanServiceName: String,
    val customerName: String,
    val companyName: String,
    val currentState: ServiceState?,
    val avatar: String,
    val serviceRequestId: String,
    val pickedAt: String,
    val completedAt: String
) : Serializable
