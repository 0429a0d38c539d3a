/*
 * Wraps the bookings list returned by the server and converts each BookedSpace, in order, into a
 * BookedSpaceItem. Display strings pass through as given, the booking length comes from two Timer
 * objects built from the raw start and end strings, and a missing status becomes UNKNOWN.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace;

import com.dalteza.fusionapplication.customview.imageslider.ImageSliderViewModel;
import com.dalteza.fusionapplication.data.Timer;
import com.dalteza.fusionapplication.feature.sharedspace.bookings.BookedSpaceItem;

import app.format.FormatExtensionsKt;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookedSpacesResponse implements Serializable {

    @SerializedName("bookings")
    public List<BookedSpace> bookings;

    public List<BookedSpaceItem> mapToBookedSpaceItemList() {
        BookedSpaceItem bookedSpaceItem;
        List<BookedSpaceItem> bookedSpaceItemList = new ArrayList<>();

        // bookings must be non-null; an empty list gives an empty result.
        for (BookedSpace bookedSpace : bookings) {
            Timer startTimer = new Timer(bookedSpace.startTime);
            Timer endTimer = new Timer(bookedSpace.endTime);
            // Duration is endTimer.minutesBetween(startTimer); the combined label is displayDate
            // and displayTime joined by a comma, e.g. "Today" and "10:00 - 11:00" give "Today,
            // 10:00 - 11:00".
            bookedSpaceItem =
                new BookedSpaceItem(bookedSpace.id, bookedSpace.spaceId, bookedSpace.title, new ImageSliderViewModel(bookedSpace.image_urls),
                    bookedSpace.seatsCapacity, bookedSpace.location, bookedSpace.displayDate,
                    bookedSpace.displayDate + ", " + bookedSpace.displayTime, bookedSpace.createDate, bookedSpace.createTime,
                    bookedSpace.isPastCancellationCutOff, bookedSpace.cancellationCutoffMinutes, bookedSpace.status == null ? SpaceApprovalStatus.UNKNOWN : bookedSpace.status,
                    bookedSpace.displayTime, endTimer.minutesBetween(startTimer), bookedSpace.captureFields, FormatExtensionsKt.isFirstFlagSet(bookedSpace.integrations),
                    bookedSpace.externalLinks);
            bookedSpaceItemList.add(bookedSpaceItem);
        }

        return bookedSpaceItemList;
    }
}
