package com.dalteza.fusionapplication.data.model.response.offers;

import com.dalteza.fusionapplication.customview.imageslider.ImageSliderViewModel;
import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.customfields.CustomField;
import com.dalteza.fusionapplication.feature.offers.OffersModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents an offer model containing details about a specific offer.
 */
public class OfferModel implements Serializable {

    /**
     * The title of the offer.
     */
    @SerializedName("offer_title")
    private String offerTitle;

    /**
     * The unique identifier for the offer.
     */
    @SerializedName("offer_id")
    private int offerId;

    /**
     * A brief summary of the offer.
     */
    @SerializedName("offer_summary")
    private String offerSummary;

    /**
     * Detailed information about the offer.
     */
    @SerializedName("offer_details")
    private String offerDetails;

    /**
     * Terms and conditions associated with the offer.
     */
    @SerializedName("offer_terms")
    private String offerTerms;

    /**
     * The maximum number of times a user can redeem the offer.
     */
    @SerializedName("user_redemption_limit")
    private int userRedemptionLimit;

    /**
     * The remaining number of times the user can redeem the offer.
     */
    @SerializedName("user_redemption_remaining")
    private int userRedemptionRemaining;

    /**
     * The maximum number of times the offer can be redeemed by all users.
     */
    @SerializedName("total_redemption_limit")
    private int totalRedemptionLimit;

    /**
     * The remaining number of times the offer can be redeemed by all users.
     */
    @SerializedName("total_redemption_remaining")
    private int totalRedemptionRemaining;

    /**
     * The type of the offer.
     */
    @SerializedName("offer_type")
    private String offerType;

    /**
     * The expiration of the offer.
     */
    @SerializedName("expiration")
    private String expiry;

    /**
     * Indicates whether the offer can be redeemed.
     */
    @SerializedName("redeemable")
    private boolean redeemable;

    /**
     * Images associated with the offer.
     */
    @SerializedName("images")
    private ArrayList<String> images;

    /**
     * Indicates whether the offer has an associated pin code.
     */
    @SerializedName("has_pin")
    private boolean hasPin;

    /**
     * External links associated with the offer.
     */
    @SerializedName("external_links")
    public ExternalLinks externalLinks;

    /**
     * Custom fields to capture for the offer.
     */
    @SerializedName("capture_fields")
    public ArrayList<CustomField> customFields;

    /**
     * Indicates whether the redeem button is displayed.
     */
    @SerializedName("display_redeem_button")
    private boolean displayRedeemButton;

    /**
     * Most fields here are private, so this mapping is how their values reach OffersModel. Every
     * field is copied one to one except images, which is wrapped.
     */
    public OffersModel mapToOffersModel() {
        OffersModel offersModel = new OffersModel();
        offersModel.offerId = this.offerId;
        offersModel.offerTitle = this.offerTitle;
        offersModel.offerSummary = this.offerSummary;
        offersModel.offerDetails = this.offerDetails;
        offersModel.offerTerms = this.offerTerms;
        // The four redemption counts are copied as received; nothing here checks a remaining count
        // against its limit.
        offersModel.userRedemptionLimit = this.userRedemptionLimit;
        offersModel.userRedemptionRemaining = this.userRedemptionRemaining;
        offersModel.totalRedemptionLimit = this.totalRedemptionLimit;
        offersModel.totalRedemptionRemaining = this.totalRedemptionRemaining;
        offersModel.offerType = this.offerType;
        offersModel.expiry = this.expiry;
        offersModel.redeemable = this.redeemable;
        // Images is the only field converted rather than copied, and each call builds a new
        // ImageSliderViewModel around the same URL list.
        offersModel.images = new ImageSliderViewModel( this.images);
        offersModel.hasPin = this.hasPin;
        // externalLinks and customFields are passed by reference, so the offer model and this
        // response share those objects.
        offersModel.externalLinks = this.externalLinks;
        offersModel.customFields = this.customFields;
        offersModel.displayRedeemButton = this.displayRedeemButton;
        return offersModel;
    }
}
