/*
 * Holds the state for one booked shared space and exposes three LiveData streams: booking details,
 * cancel outcome and release outcome. Each public action calls SharedSpaceRepository with a
 * callback that writes a Resource into the matching stream. Cancel and release first publish
 * Loading so observers can show progress. The callbacks use setValue, so the repository must
 * invoke them on the main thread.
 */
package com.dalteza.fusionapplication.feature.sharedspace.bookedspace

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalteza.fusionapplication.data.model.request.sharedspace.CancelSpaceRequest
import com.dalteza.fusionapplication.data.model.response.sharedspace.BookedSpacesResponse
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository
import com.dalteza.fusionapplication.feature.sharedspace.bookings.BookedSpaceItem

import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource

class BookedSpaceViewModel(private val repository: SharedSpaceRepository) : ViewModel() {

    /**
     * These are kept private and mutable; observers reach them only through the getters, which
     * return read-only LiveData.
     */
    private var cancelResult = MutableLiveData<Resource<Unit>>()
    private var bookingItem = MutableLiveData<Resource<BookedSpaceItem>>()
    private var releaseResult = MutableLiveData<Resource<Unit>>()

    fun cancelBooking(bookingId: String) {
        cancelResult.value = Resource.Loading()

        repository.cancelSpaceBooking(
                CancelSpaceRequest(bookingId),
                object : ResponseCallback<Any> {
                    override fun onSuccess(result: Any?) {
                        // Any payload from the server is ignored; only completion matters, so it
                        // is reduced to Unit.
                        cancelResult.value = Resource.Success(Unit)
                    }

                    override fun onError(errorResponse: ErrorResponse) {
                        // The error message is wrapped in a Throwable so all three streams share
                        // the same Resource.Error shape.
                        cancelResult.value = Resource.Error(Throwable(errorResponse.message))
                    }
                })
    }

    fun getCancelResult(): LiveData<Resource<Unit>> {
        return cancelResult
    }

    fun getBookingItem(): LiveData<Resource<BookedSpaceItem>> {
        return bookingItem
    }

    fun getReleaseResult(): LiveData<Resource<Unit>> {
        return releaseResult
    }

    fun loadBookedSpace(bookId: String) {
        // No Loading state is published here; the full list of booked spaces is fetched and
        // searched locally.
        repository.getMyBookedSpaces(
                object : ResponseCallback<BookedSpacesResponse> {
                    override fun onSuccess(result: BookedSpacesResponse?) {
                        // If the response is null or holds no item with this bookId, bookingItem
                        // is left unchanged and observers get no new value.
                        result?.mapToBookedSpaceItemList()?.find { it.bookId == bookId }?.let {
                            bookingItem.value = Resource.Success(it)
                        }
                    }

                    override fun onError(errorResponse: ErrorResponse) {
                        bookingItem.value = Resource.Error(Throwable(errorResponse.message))
                    }
                })
    }

    fun releaseBooking(bookId: String) {
        releaseResult.value = Resource.Loading()

        // Releasing a booking is done through openSpaceDoor with the booking id.
        repository.openSpaceDoor(
                bookId,
                object : ResponseCallback<Any> {
                    override fun onSuccess(result: Any?) {
                        releaseResult.value = Resource.Success(Unit)
                    }

                    override fun onError(errorResponse: ErrorResponse) {
                        releaseResult.value = Resource.Error(Throwable(errorResponse.message))
                    }

                })
    }
}
