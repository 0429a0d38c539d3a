/*
 * Holds one booked space as a read-only row model for the bookings list. The adapter binds its
 * fields to a row, and the fragment hands the whole item to the detail screen. The cancel path
 * forwards its id, title, date and cutoff values to the presenter. Every field is public and set
 * once in the constructor, and all but externalLinks are final.
 */
package com.dalteza.fusionapplication.feature.sharedspace.bookings;

import com.dalteza.fusionapplication.common.base.list.BaseItem;
import com.dalteza.fusionapplication.customview.imageslider.ImageSliderViewModel;
import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SpaceApprovalStatus;

import java.util.ArrayList;

public class BookedSpaceItem extends BaseItem {

    public final String               bookId;
    public final String               spaceId;
    public final String title;
    public final ImageSliderViewModel imageSlider;
    public final int                  seats;
    public final String               location;
    public final String               date;
    public final String descriptionDateTime;
    public final String               createDate;
    public final String               createTime;
    /**
     * When true, the row shows a cancellation-not-allowed header, and a cancel tap leads to a
     * not-cancellable message instead of the confirmation dialog.
     */
    public final boolean              isPastCancellationCutOff;
    /**
     * Shown in the row only when positive and not past the cutoff; zero or less hides the
     * cancellation header.
     */
    public final int cancellationCutoffMinutes;
    /**
     * PENDING and APPROVED each produce a status label with its own text and colour; any other
     * value hides the label.
     */
    public final SpaceApprovalStatus status;
    public final String               displayTime;
    public final int                  durationMins;
    public final boolean              canOpenDoor;
    public final ArrayList<CompletedCustomField> customFieldList;
    public ExternalLinks externalLinks;

    /**
     * Near the end the argument order differs from the field order: customFieldList comes before
     * canOpenDoor, so check positions when adding or reordering parameters.
     */
    public BookedSpaceItem(String bookId, String spaceId, String title, ImageSliderViewModel imageSlider, int seats,
                    String location, String date, String descriptionDateTime, String createDate, String createTime,
                    boolean isPastCancellationCutOff, int cancellationCutoffMinutes, SpaceApprovalStatus status,
                    String displayTime, int durationMins, ArrayList<CompletedCustomField> customFieldList, boolean canOpenDoor,
                    ExternalLinks externalLinks) {
        this.bookId = bookId;
        this.spaceId = spaceId;
        this.title = title;
        this.imageSlider = imageSlider;
        this.seats = seats;
        this.location = location;
        this.date = date;
        this.descriptionDateTime = descriptionDateTime;
        this.createDate = createDate;
        this.createTime = createTime;
        this.isPastCancellationCutOff = isPastCancellationCutOff;
        this.cancellationCutoffMinutes = cancellationCutoffMinutes;
        this.status = status;
        this.displayTime = displayTime;
        this.durationMins = durationMins;
        this.customFieldList = customFieldList;
        this.canOpenDoor = canOpenDoor;
        this.externalLinks = externalLinks;
    }
}
