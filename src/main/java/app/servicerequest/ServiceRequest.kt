/*
 * Value row for one service request's id, status and timestamp.
 */
package app.servicerequest

data class ServiceRequest(val id: String?, val status: String, val dateAndTime: String)
