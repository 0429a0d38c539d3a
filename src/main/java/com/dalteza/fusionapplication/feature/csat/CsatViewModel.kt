/*
 * Runs a three-step satisfaction poll screen (LANDING, RATING, FINISH) for one question response,
 * exposing display fields and LiveData for a view to observe. Construction sets LANDING and
 * reports CSAT_DISPLAYED, startRating moves to RATING, and submit sends the rating and comment
 * through the repository and moves to FINISH on both success and error. Closing before FINISH
 * sends a dismiss call whose result is ignored. The events LiveData carries one analytics name at
 * a time, so an observer that is inactive while several names are set sees only the latest one.
 */
package com.dalteza.fusionapplication.feature.csat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.poll.CsatOption
import com.dalteza.fusionapplication.data.model.response.poll.CsatQuestionResponse
import com.dalteza.fusionapplication.data.repository.CsatRepository
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import csat.CsatAnswerResponse
import csat.CsatDismissResponse
import com.dalteza.fusionapplication.data.model.ErrorResponse

class CsatViewModel(
    private val response: CsatQuestionResponse,
    private val repository: CsatRepository
) : ViewModel() {

    val image: String = response.image.orEmpty()
    val serviceName: String = response.serviceName.orEmpty()
    val serviceRequestDate = response.serviceRequestDateHuman
    val question: String = response.question.orEmpty()
    val options: List<CsatOption> = response.options.orEmpty()
    val responseId = response.id.toString()
    val rating = MutableLiveData<Float>()
    val comment = MutableLiveData("")
    val responseMessage = MutableLiveData<String>()
    val step: MutableLiveData<CsatStep> = MutableLiveData()
    val loading = MutableLiveData<Boolean>()
    val events = MutableLiveData<EventName>()
    val dismissed = MutableLiveData<Boolean>()
    val submitting = MutableLiveData<Boolean>()

    /**
     * Set to true as soon as submit starts, before any reply arrives, and never reset, because
     * only this class can write it.
     */
    var isSubmitted = false
        private set

    init {
        setStep(CsatStep.LANDING)
        events.value = EventName.CSAT_DISPLAYED
    }

    /**
     * Sends a dismiss call for this poll's id and ignores both outcomes, so neither the step nor
     * any LiveData changes because of the reply.
     */
    private fun fetchExistingResponse() {
        repository.dismissCsat(response.id.toString(), object : ResponseCallback<CsatDismissResponse> {
            override fun onSuccess(data: CsatDismissResponse?) {
                // NO-OP
            }

            override fun onError(errorResponse: ErrorResponse) {
                // NO-OP
            }
        })
    }

    private fun setStep(step: CsatStep) {
        this.step.value = step
    }

    /**
     * The dismiss call is sent only from LANDING or RATING; from FINISH, or if the step has no
     * value, nothing is sent. CSAT_CLOSED is reported unless dismiss() ran earlier, so dismissing
     * and then closing records CSAT_DISMISSED but not CSAT_CLOSED.
     */
    fun onClose() {
        when (step.value) {
            CsatStep.LANDING -> fetchExistingResponse()
            CsatStep.RATING -> fetchExistingResponse()
            CsatStep.FINISH -> {} // no-op
            else -> {}
        }
        if (dismissed.value != true) {
            events.value = EventName.CSAT_CLOSED
        }
    }

    enum class CsatStep {
        LANDING,
        RATING,
        FINISH, ;
    }

    fun dismiss() {
        dismissed.value = true
        events.value = EventName.CSAT_DISMISSED
    }

    fun startRating() {
        setStep(CsatStep.RATING)
        events.value = EventName.CSAT_ANSWER
    }

    /**
     * The flags and loading are set before the request. Both callbacks clear loading and go to
     * FINISH, but only success sets responseMessage. CSAT_SUBMITTED, and then CSAT_COMMENT, are
     * reported straight after the request starts, without waiting for its result.
     */
    fun submit() {
        submitting.value = true
        isSubmitted = true
        loading.value = true
        repository.putCsatPollAnswer(
            response.id.toString(),
            rating.value.toString(),
            comment.value,
            object : ResponseCallback<CsatAnswerResponse> {
                override fun onSuccess(data: CsatAnswerResponse?) {
                    loading.value = false
                    responseMessage.value = data?.thankYouMessage.orEmpty()
                    setStep(CsatStep.FINISH)
                }

                override fun onError(errorResponse: ErrorResponse) {
                    loading.value = false

                    setStep(CsatStep.FINISH)
                }
            }
        )
        events.value = EventName.CSAT_SUBMITTED
        // comment starts as an empty string, so a user who never types one does not trigger
        // CSAT_COMMENT.
        if (!(comment.value.isNullOrEmpty())) {
            events.value = EventName.CSAT_COMMENT
        }
    }

}
