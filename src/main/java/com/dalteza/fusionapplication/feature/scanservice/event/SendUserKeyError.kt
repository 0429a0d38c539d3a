/*
 * A Throwable that carries the event along with the failure message, so error observers keep the
 * event context.
 */
package com.dalteza.fusionapplication.feature.scanservice.event

import com.dalteza.fusionapplication.data.model.response.events.EventAttemptResponse

class SendUserKeyError(
    override val message: String?,
    val event: EventAttemptResponse
) : Throwable()
