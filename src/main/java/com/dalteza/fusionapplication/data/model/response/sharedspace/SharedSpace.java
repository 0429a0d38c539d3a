package com.dalteza.fusionapplication.data.model.response.sharedspace;

import android.text.SpannableString;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.ContextWrapper2;
import com.dalteza.fusionapplication.common.base.ResourceWrapper;
import com.dalteza.fusionapplication.customview.imageslider.ImageSliderViewModel;
import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.OpenCloseTime;
import com.dalteza.fusionapplication.data.model.response.customfields.CustomField;
import com.dalteza.fusionapplication.data.model.response.policy.PolicyUnit;
import com.dalteza.fusionapplication.feature.sharedspace.book.BookSpaceItem;
import com.dalteza.fusionapplication.feature.sharedspace.browsespace.BrowseSpaceItem;
import com.dalteza.fusionapplication.utility.DateTimeUtil;
import com.dalteza.fusionapplication.utility.StringUtils2;

import app.format.SpanExtensionsKt;

import dh.c_2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class SharedSpace implements Serializable {

    @c_2("id")
    public String id;
    @c_2("title")
    public String title;
    @c_2("image")
    public List<String> imageURLs;
    @c_2("location")
    public String location;

    @c_2("description")
    public String description;

    @c_2("seat_capacity")
    public int seatCapacity;

    @c_2("block_cost_float")
    public BigDecimal costPerTimeSpan;

    @c_2("block_cost")
    public String costPerTimeSpanDescription;

    @c_2("block_cost_prediscount_float")
    public BigDecimal costPerTimeSpanPreDiscount;

    @c_2("block_cost_prediscount")
    public String costPerTimeSpanPreDiscountDescription;

    @c_2("taxInclusive")
    public boolean taxInclusive;

    @c_2("discount_description")
    public String discountDescription;

    @c_2("discount_expiry")
    public String discountExpiry;

    @c_2("remaining_redemptions")
    public String remainingRedemptions;

    @c_2("block_size_minutes")
    public int timeSpanInMinutes;

    @c_2("features")
    public List<SharedSpaceFeature> features;

    @c_2("pay_now")
    public boolean payNow;

    @c_2("pay_later")
    public boolean payLater;

    /**
     * This is boxed so that an absent value stays null. populateBrowseSpaceItem then falls back to
     * 30 days.
     */
    @c_2("booking_days_advanced")
    public Integer bookingDaysAdvanced;

    @c_2("minimum_booking_minutes")
    public int minimumBookingMinutes;

    @c_2("maximum_booking_minutes")
    public int maximumBookingMinutes;

    @c_2("booking_cutoff_minutes")
    public int bookingCutoffMinutes;

    @c_2("opening_hours")
    public Map<String, OpenCloseTime> openingHours;

    @c_2("require_approval")
    public boolean doesRequireApproval;

    @c_2("capture_fields")
    public List<CustomField> customFields;

    @c_2("card_display_only")
    public boolean cardDisplayOnly;

    @c_2("policy")
    public SharedSpacePolicy policies;

    @c_2("short_description")
    public String shortDescription;

    @c_2("external_links")
    public ExternalLinks externalLinks;

    /**
     * Treats costPerTimeSpan as hundredths and keeps two decimals, rounding half up. For example,
     * 1234.5 becomes 12.35 and 1250 becomes 12.50. costPerTimeSpan must be non-null.
     */
    private BigDecimal getCostPerBlock() {
        return costPerTimeSpan.divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Fills the shared browse fields first, then the booking-only ones. The cast holds because the
     * same BookSpaceItem instance passed in is returned.
     */
    public BookSpaceItem toBookSpaceItem(int blockInMinute, String blockDescription) {
        BookSpaceItem bookSpaceItem = (BookSpaceItem) populateBrowseSpaceItem(new BookSpaceItem(), blockInMinute, blockDescription);

        bookSpaceItem.seatsCapacity = seatCapacity;
        bookSpaceItem.blockInMinute = blockInMinute;
        bookSpaceItem.description = description;
        bookSpaceItem.payNow = payNow;
        bookSpaceItem.payLater = payLater;
        bookSpaceItem.costPerBlock = getCostPerBlock();
        bookSpaceItem.openingHours = StringUtils2.nonNullMap(openingHours);
        bookSpaceItem.minBookingDuration = minimumBookingMinutes;
        bookSpaceItem.maxBookingDuration = maximumBookingMinutes;
        bookSpaceItem.doesRequireApproval = doesRequireApproval;
        bookSpaceItem.customFields = customFields;

        // policies must be non-null. Each unit inside it may be null, which leaves the matching
        // policy null.
        PolicyUnit policyUnit = policies.privacy;
        bookSpaceItem.privacyPolicy = policyUnit != null ? policyUnit.toPolicy() : null;

        policyUnit = policies.terms;
        bookSpaceItem.terms = policyUnit != null ? policyUnit.toPolicy() : null;

        // Expiry info needs both the redemption count and the expiry text. Otherwise it is
        // explicitly cleared.
        if (StringUtils2.hasText(remainingRedemptions) && StringUtils2.hasText(discountExpiry)) {

            String discountExpiryInfo = ResourceWrapper.getInstance()
                    .getFormattedString(R.string.spaces_discount_remaining_uses, remainingRedemptions, discountExpiry);
            // Bolds the first occurrence of remainingRedemptions within the formatted sentence.
            bookSpaceItem.discountExpiryInfo = SpanExtensionsKt.createBoldSpan(discountExpiryInfo,
                    discountExpiryInfo.indexOf(remainingRedemptions), remainingRedemptions.length());
        } else {
            bookSpaceItem.discountExpiryInfo = null;
        }

        return bookSpaceItem;
    }

    /**
     * Shared by the browse and booking mappings. It mutates and returns the item passed in, so
     * callers may hand in a subclass.
     */
    BrowseSpaceItem populateBrowseSpaceItem(BrowseSpaceItem browseSpaceItem, int blockInMinute, String blockDescription) {

        browseSpaceItem.imageSlider = new ImageSliderViewModel(imageURLs);
        browseSpaceItem.spaceId = id;
        browseSpaceItem.title = title;
        browseSpaceItem.location = location;
        browseSpaceItem.costPerTimeSpan = costPerTimeSpan;
        browseSpaceItem.seats = seatCapacity;

        ResourceWrapper resourceWrapper = ResourceWrapper.getInstance();
        // A space is free only when its pre-discount cost is zero. compareTo ignores scale, so 0
        // and 0.00 both count, which equals would not.
        boolean isSpaceFree = costPerTimeSpanPreDiscount.compareTo(BigDecimal.ZERO) == 0;
        if (isSpaceFree) {
            browseSpaceItem.feeAndPeriod = new SpannableString(resourceWrapper.getString(R.string.no_payment_required));
        } else {
            // This string is used as-is when no discount is shown, and is embedded in the
            // discounted text otherwise.
            String durationString = resourceWrapper.getFormattedString(R.string.spaces_cost_per_timeslot, blockDescription, getCostPerBlock(),
                    DateTimeUtil.formatTimeSpan(ContextWrapper2.getInstance().getContext(), blockInMinute, true));
            // The discounted layout needs both the pre-discount text and the discount description.
            if (StringUtils2.hasText(costPerTimeSpanPreDiscountDescription) && StringUtils2.hasText(discountDescription)) {
                String costPerTimeSlot = resourceWrapper.getFormattedString(R.string.spaces_discounted_cost_per_mins, durationString,
                        costPerTimeSpanPreDiscountDescription, discountDescription);
                // The pre-discount price is greyed and struck through at its first occurrence. The
                // discount description is coloured green at its first occurrence.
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
        // Defaults to 30 days when the server omits the value.
        browseSpaceItem.bookingDaysAdvanced = bookingDaysAdvanced != null ? bookingDaysAdvanced : 30;
        browseSpaceItem.externalLinks = externalLinks;

        return browseSpaceItem;
    }
}
