/*
 * Gson model for one bookable shared space, covering pricing, discount, booking limits, opening
 * hours, approval, policies and links, and the source of both browse and booking items.
 * populateBrowseSpaceItem fills the fields common to both and builds the styled price line;
 * toBookSpaceItem calls it with a fresh BookSpaceItem, casts the same object back and adds the
 * booking-only fields. SharedSpaceResponse reuses populateBrowseSpaceItem for its browse list.
 * Prices arrive both as numbers, with costPerTimeSpan divided by 100 for display, and as
 * server-formatted text used to place spans.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace;

import android.text.SpannableString;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.AppContextHolder;
import com.dalteza.fusionapplication.common.base.ResourceWrapper;
import com.dalteza.fusionapplication.customview.imageslider.ImageSliderViewModel;
import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.OpenCloseTime;
import com.dalteza.fusionapplication.data.model.response.customfields.CustomField;
import com.dalteza.fusionapplication.data.model.response.policy.PolicyUnit;
import com.dalteza.fusionapplication.feature.sharedspace.book.BookSpaceItem;
import com.dalteza.fusionapplication.feature.sharedspace.browsespace.BrowseSpaceItem;
import com.dalteza.fusionapplication.utility.DateTimeUtil;
import com.dalteza.fusionapplication.utility.StringUtils;

import app.format.SpanExtensionsKt;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class SharedSpace implements Serializable {

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("image")
    public List<String> imageURLs;
    @SerializedName("location")
    public String location;

    @SerializedName("description")
    public String description;

    @SerializedName("seat_capacity")
    public int seatCapacity;

    /**
     * Divided by 100 in getCostPerBlock before display; copied unscaled to the browse item's
     * costPerTimeSpan.
     */
    @SerializedName("block_cost_float")
    public BigDecimal costPerTimeSpan;

    @SerializedName("block_cost")
    public String costPerTimeSpanDescription;

    /**
     * A zero value here, not the discounted cost, marks the space as free.
     */
    @SerializedName("block_cost_prediscount_float")
    public BigDecimal costPerTimeSpanPreDiscount;

    @SerializedName("block_cost_prediscount")
    public String costPerTimeSpanPreDiscountDescription;

    @SerializedName("taxInclusive")
    public boolean taxInclusive;

    @SerializedName("discount_description")
    public String discountDescription;

    @SerializedName("discount_expiry")
    public String discountExpiry;

    @SerializedName("remaining_redemptions")
    public String remainingRedemptions;

    /**
     * SharedSpaceResponse passes this as the block length when building browse items.
     */
    @SerializedName("block_size_minutes")
    public int timeSpanInMinutes;

    @SerializedName("features")
    public List<SharedSpaceFeature> features;

    @SerializedName("pay_now")
    public boolean payNow;

    @SerializedName("pay_later")
    public boolean payLater;

    /**
     * Boxed so a missing key stays null, which populateBrowseSpaceItem turns into 30.
     */
    @SerializedName("booking_days_advanced")
    public Integer bookingDaysAdvanced;

    @SerializedName("minimum_booking_minutes")
    public int minimumBookingMinutes;

    @SerializedName("maximum_booking_minutes")
    public int maximumBookingMinutes;

    @SerializedName("booking_cutoff_minutes")
    public int bookingCutoffMinutes;

    @SerializedName("opening_hours")
    public Map<String, OpenCloseTime> openingHours;

    @SerializedName("require_approval")
    public boolean doesRequireApproval;

    @SerializedName("capture_fields")
    public List<CustomField> customFields;

    @SerializedName("card_display_only")
    public boolean cardDisplayOnly;

    @SerializedName("policy")
    public SharedSpacePolicy policies;

    @SerializedName("short_description")
    public String shortDescription;

    @SerializedName("external_links")
    public ExternalLinks externalLinks;

    /**
     * Divides the raw cost by 100 to two decimals with half-up rounding: 1250 gives 12.50, 1 gives
     * 0.01, and 0.5 gives 0.01 since 0.005 rounds up. costPerTimeSpan must be non-null.
     */
    private BigDecimal getCostPerBlock() {
        return costPerTimeSpan.divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP);
    }

    public BookSpaceItem toBookSpaceItem(int blockInMinute, String blockDescription) {
        // The cast holds because populateBrowseSpaceItem fills and returns the very object passed
        // in.
        BookSpaceItem bookSpaceItem = (BookSpaceItem) populateBrowseSpaceItem(new BookSpaceItem(), blockInMinute, blockDescription);

        bookSpaceItem.seatsCapacity = seatCapacity;
        bookSpaceItem.blockInMinute = blockInMinute;
        bookSpaceItem.description = description;
        bookSpaceItem.payNow = payNow;
        bookSpaceItem.payLater = payLater;
        bookSpaceItem.costPerBlock = getCostPerBlock();
        bookSpaceItem.openingHours = StringUtils.nonNullMap(openingHours);
        bookSpaceItem.minBookingDuration = minimumBookingMinutes;
        bookSpaceItem.maxBookingDuration = maximumBookingMinutes;
        bookSpaceItem.doesRequireApproval = doesRequireApproval;
        bookSpaceItem.customFields = customFields;

        // policies must be non-null here; either unit inside it may be null, and then the matching
        // policy on the item stays null.
        PolicyUnit policyUnit = policies.privacy;
        bookSpaceItem.privacyPolicy = policyUnit != null ? policyUnit.toPolicy() : null;

        policyUnit = policies.terms;
        bookSpaceItem.terms = policyUnit != null ? policyUnit.toPolicy() : null;

        // The bold discount note needs both values; if either lacks text the field is set to null
        // explicitly.
        if (StringUtils.hasText(remainingRedemptions) && StringUtils.hasText(discountExpiry)) {

            String discountExpiryInfo = ResourceWrapper.getInstance()
                    .getFormattedString(R.string.spaces_discount_remaining_uses, remainingRedemptions, discountExpiry);
            // Only the redemption count is bolded, located by its first index in the formatted
            // string and spanning its length.
            bookSpaceItem.discountExpiryInfo = SpanExtensionsKt.createBoldSpan(discountExpiryInfo,
                    discountExpiryInfo.indexOf(remainingRedemptions), remainingRedemptions.length());
        } else {
            bookSpaceItem.discountExpiryInfo = null;
        }

        return bookSpaceItem;
    }

    /**
     * Fills the fields shared by browse and booking items on the given object and returns it, so
     * callers may pass a subclass. blockInMinute and blockDescription feed only the price line.
     */
    BrowseSpaceItem populateBrowseSpaceItem(BrowseSpaceItem browseSpaceItem, int blockInMinute, String blockDescription) {

        browseSpaceItem.imageSlider = new ImageSliderViewModel(imageURLs);
        browseSpaceItem.spaceId = id;
        browseSpaceItem.title = title;
        browseSpaceItem.location = location;
        browseSpaceItem.costPerTimeSpan = costPerTimeSpan;
        browseSpaceItem.seats = seatCapacity;

        ResourceWrapper resourceWrapper = ResourceWrapper.getInstance();
        // compareTo rather than equals so that 0 and 0.00 both count as free, since
        // BigDecimal.equals also compares scale. costPerTimeSpanPreDiscount must be non-null.
        boolean isSpaceFree = costPerTimeSpanPreDiscount.compareTo(BigDecimal.ZERO) == 0;
        if (isSpaceFree) {
            browseSpaceItem.feeAndPeriod = new SpannableString(resourceWrapper.getString(R.string.no_payment_required));
        } else {
            // Price line built from the block description, the cost per block from getCostPerBlock
            // and the block length formatted by DateTimeUtil.formatTimeSpan.
            String durationString = resourceWrapper.getFormattedString(R.string.spaces_cost_per_timeslot, blockDescription, getCostPerBlock(),
                    DateTimeUtil.formatTimeSpan(AppContextHolder.getInstance().getContext(), blockInMinute, true));
            // The discounted layout needs both the pre-discount text and the discount text;
            // otherwise the plain price line is used.
            if (StringUtils.hasText(costPerTimeSpanPreDiscountDescription) && StringUtils.hasText(discountDescription)) {
                String costPerTimeSlot = resourceWrapper.getFormattedString(R.string.spaces_discounted_cost_per_mins, durationString,
                        costPerTimeSpanPreDiscountDescription, discountDescription);
                // Three spans over the same text: the pre-discount price is greyed and struck
                // through, then the discount text is coloured green. Each range starts at the
                // first indexOf of its text in costPerTimeSlot and spans that text's length.
                SpannableString feeAndPeriod = SpanExtensionsKt.createColorSpan(costPerTimeSlot,
                        resourceWrapper.getColor(R.color.button_disabled), costPerTimeSlot.indexOf(costPerTimeSpanPreDiscountDescription),
                        costPerTimeSpanPreDiscountDescription.length());
                feeAndPeriod = SpanExtensionsKt.strikethroughRange(feeAndPeriod, costPerTimeSlot.indexOf(costPerTimeSpanPreDiscountDescription),
                        costPerTimeSpanPreDiscountDescription.length());
                feeAndPeriod = SpanExtensionsKt.applyForegroundColor(feeAndPeriod, resourceWrapper.getColor(R.color.success_green),
                        costPerTimeSlot.indexOf(discountDescription), discountDescription.length());
                browseSpaceItem.feeAndPeriod = feeAndPeriod;
            } else {
                browseSpaceItem.feeAndPeriod = new SpannableString(durationString);
            }
        }
        browseSpaceItem.shortDescription = shortDescription;
        browseSpaceItem.features = features;
        browseSpaceItem.minimumBookingMinutes = minimumBookingMinutes;
        browseSpaceItem.maximumBookingMinutes = maximumBookingMinutes;
        browseSpaceItem.bookingCutoffMinutes = bookingCutoffMinutes;
        browseSpaceItem.doesRequireApproval = doesRequireApproval;
        browseSpaceItem.isDisplayOnly = cardDisplayOnly;
        // 30 is used when the server sends no booking_days_advanced.
        browseSpaceItem.bookingDaysAdvanced = bookingDaysAdvanced != null ? bookingDaysAdvanced : 30;
        browseSpaceItem.externalLinks = externalLinks;

        return browseSpaceItem;
    }
}
