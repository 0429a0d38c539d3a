/*
 * Holds one offer's display and redemption data as a list item, and turns its remaining-redemption
 * counts into the label for the redeem button. The fields are public and set directly by whoever
 * builds the model; resolveRedeemButtonText reads only the two remaining counts.
 */
package com.dalteza.fusionapplication.feature.offers;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.ResourceProvider;
import com.dalteza.fusionapplication.common.base.list.BaseItem;
import com.dalteza.fusionapplication.customview.imageslider.ImageSliderViewModel;
import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.customfields.CustomField;

import java.util.ArrayList;

public class OffersModel extends BaseItem {

  public int offerId;
  public boolean redeemable;
  public String offerType;
  public String offerTitle;
  public String offerSummary;
  public boolean hasPin;
  public String offerDetails;
  public String offerTerms;
  public ImageSliderViewModel images;
  public int totalRedemptionLimit;
  public String redeemButtonDisplay;
  public boolean displayRedeemButton;
  public String offerLimitDisplay;
  /**
   * A value of zero here outranks the per-user count when the button label is chosen.
   */
  public int totalRedemptionRemaining;
  public int userRedemptionLimit;
  public int userRedemptionRemaining;
  public String expiry;
  public ArrayList<CustomField> customFields;
  public ExternalLinks externalLinks;

  /**
   * The overall count is checked before the per-user count, so totalRedemptionRemaining 0 with
   * userRedemptionRemaining 3 reads as all redeemed. Only an exact zero counts, so a negative
   * value falls through to the plain redeem label.
   */
  public String resolveRedeemButtonText(ResourceProvider resourceProvider) {
    String redeemButtonText;
    if (totalRedemptionRemaining == 0) {
      redeemButtonText = resourceProvider.getString(R.string.offers_all_redeemed);
    } else if (userRedemptionRemaining == 0) {
      redeemButtonText = resourceProvider.getString(R.string.offers_redeemed);
    } else {
      redeemButtonText = resourceProvider.getString(R.string.offers_redeem);
    }
    return redeemButtonText;
  }
}
