/*
 * Holds the display and booking data for one space row. The response mapping fills it, the adapter
 * reads it, and the fragment's tap handler uses its spaceId.
 */
package com.dalteza.fusionapplication.feature.sharedspace.browsespace;

import android.text.SpannableString;

import com.dalteza.fusionapplication.common.base.list.BaseItem;
import com.dalteza.fusionapplication.customview.imageslider.ImageSliderViewModel;
import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceFeature;

import java.math.BigDecimal;
import java.util.List;

public class BrowseSpaceItem extends BaseItem {

    public ImageSliderViewModel imageSlider;

    public String location;
    public String title;
    public String shortDescription;
    public int seats;
    /**
     * Already-styled text holding the fee and its period, which the description view shows as is.
     */
    public SpannableString feeAndPeriod;
    public String spaceId;
    public List<SharedSpaceFeature> features;
    public BigDecimal costPerTimeSpan;
    /**
     * These minute values reach SpaceBookingText, which turns them into the row's booking limit
     * and cutoff text.
     */
    public int minimumBookingMinutes;
    public int maximumBookingMinutes;
    public int bookingCutoffMinutes;
    public int bookingDaysAdvanced;
    public boolean doesRequireApproval;
    public boolean isDisplayOnly;
    public ExternalLinks externalLinks;
}
