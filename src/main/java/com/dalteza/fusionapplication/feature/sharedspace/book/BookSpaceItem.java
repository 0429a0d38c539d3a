/*
 * Carries what the booking screen needs beyond the browse listing: cost per block, opening hours,
 * booking limits, capacity, custom fields, payment options, the approval flag, the description and
 * the two policies.
 */
package com.dalteza.fusionapplication.feature.sharedspace.book;

import android.text.SpannableString;

import com.dalteza.fusionapplication.data.model.response.OpenCloseTime;
import com.dalteza.fusionapplication.data.model.response.customfields.CustomField;
import com.dalteza.fusionapplication.data.policy.Policy;
import com.dalteza.fusionapplication.feature.sharedspace.browsespace.BrowseSpaceItem;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class BookSpaceItem extends BrowseSpaceItem {
    public BigDecimal costPerBlock;
    public Map<String, OpenCloseTime> openingHours;
    public int maxBookingDuration;
    public int minBookingDuration;
    public int blockInMinute;
    public int seatsCapacity;
    public List<CustomField> customFields;
    /**
     * BookSpaceFragment treats either payment flag as requiring payment, and at checkout it offers
     * CARD for payNow and LATER for payLater.
     */
    public boolean payNow;
    public boolean payLater;
    public SpannableString discountExpiryInfo;
    public boolean doesRequireApproval;
    public String description;
    public Policy terms;
    public Policy privacyPolicy;
}
