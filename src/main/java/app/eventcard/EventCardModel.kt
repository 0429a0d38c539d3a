/*
 * A list row for one event booking. bind fills the image, title, date line, place and payment
 * status. It shows a cancel button only when the booking may be cancelled, and it sends taps to
 * the two callbacks the caller supplies with the item.
 */
package app.eventcard

import android.view.View
import app.format.loadImage
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowEventCardBinding
import ui.adapter.ViewBindingItem

/**
 * One of the user's event bookings in "my events": title, time, place, payment state, a cancel
 * button when the booking may be cancelled, and a tap that opens the event's details.
 */
data class EventCardModel(
    val bookingId: String?,
    val label: String?,
    val eventId: String?,
    val sessionId: String?,
    val title: String?,
    val location: String?,
    val displayImageTag: Boolean,
    val image: String?,
    val cost: String?,
    val allowCancellation: Boolean?,
    val sessionStartTime: String?,
    val userBookedIsoDateTime: String?,
    val startEndTime: String?,
    val nextSessionDate: String?,
    val isCancelled: Boolean?,
    val duration: String?,
    val paymentStatus: String?,
    val paymentStatusText: String?,
    val shortTimeZone: String?,
    val onCancelClick: (booking: String, bookingId: String, sessionId: String, location: String) -> Unit,
    val onViewDetailsClick: (location: String, label: String, title: String, prohibitCoaching: Boolean, status: String, statusText: String) -> Unit,
) : ViewBindingItem<RowEventCardBinding>() {

    /**
     * Falls back to eventId and sessionId joined by a slash. For example, a null bookingId with
     * eventId E1 and sessionId S2 gives "E1/S2", and a null part prints as "null".
     */
    override val itemId: String get() = bookingId ?: "$eventId/$sessionId"

    override val layoutRes: Int get() = R.layout.row_event_card

    override fun createBinding(view: View): RowEventCardBinding = RowEventCardBinding.bind(view)

    override fun bind(binding: RowEventCardBinding, position: Int) {
        // A blank image url cancels a load still under way and clears the view, so a recycled row
        // shows no earlier picture.
        binding.eventImage.loadImage(image)
        binding.eventTitle.text = title
        // Joins only the parts that are not null, with single spaces. For example, "Mon 5" and
        // "10:00-11:00" with no zone give "Mon 5 10:00-11:00".
        binding.eventDate.text = listOfNotNull(nextSessionDate, startEndTime, shortTimeZone).joinToString(" ")
        binding.eventLocation.text = location
        binding.eventStatus.text = paymentStatusText
        binding.eventStatus.visibility = if (paymentStatusText.isNullOrBlank()) View.GONE else View.VISIBLE
        // allowCancellation must be exactly true and isCancelled anything but true. A null
        // allowCancellation hides the button, while a null isCancelled does not.
        val cancellable = allowCancellation == true && isCancelled != true
        binding.cancelButton.visibility = if (cancellable) View.VISIBLE else View.GONE
        // Both listeners are set again on every bind, so a recycled view calls this item's
        // callbacks rather than those of the item it showed before.
        binding.cancelButton.setOnClickListener {
            // MyEventsPresenter sends this id as the cancel's "eventid" and matches the reply's eventid to eventId.
            onCancelClick(title.orEmpty(), eventId.orEmpty(), sessionId.orEmpty(), sessionStartTime.orEmpty())
        }
        binding.root.setOnClickListener {
            // Null fields go out as empty strings, and the boolean argument is true only when
            // isCancelled is true.
            onViewDetailsClick(eventId.orEmpty(), sessionId.orEmpty(), bookingId.orEmpty(), isCancelled == true,
                paymentStatus.orEmpty(), paymentStatusText.orEmpty())
        }
    }
}
