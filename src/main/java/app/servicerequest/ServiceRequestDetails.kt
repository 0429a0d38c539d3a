/*
 * Groups one service request's header fields, custom fields, related requests and action label.
 */
package app.servicerequest

import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField

class ServiceRequestDetails(
    val serviceName: String,
    val userName: String,
    val company: String,
    val status: String,
    val currentService: ServiceRequest,
    val customFields: List<CompletedCustomField?>,
    val services: List<ServiceRequest>,
    val actionText: String
)
