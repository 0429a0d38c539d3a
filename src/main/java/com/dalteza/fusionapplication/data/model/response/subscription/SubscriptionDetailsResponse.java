/*
 * Holds one subscription as Gson decodes it from the list and update replies, and can be passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel move the
 * six fields in one fixed order. mapToSubscriptionDetails copies them into a SubscriptionDetails,
 * turning the raw status text into a SubscriptionStatus.
 */
package com.dalteza.fusionapplication.data.model.response.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.data.repository.SubscriptionRepository;
import com.dalteza.fusionapplication.feature.subscription.details.SubscriptionDetails;

import com.google.gson.annotations.SerializedName;

public class SubscriptionDetailsResponse implements Parcelable {
    @SerializedName("subscription_id")
    public int subscriptionId;

    @SerializedName("subscription_name")
    public String subscriptionName;

    @SerializedName("status")
    public String subscriptionStatus;

    @SerializedName("cost")
    public String subscriptionCost;

    @SerializedName("renewal_date")
    public String renewalDate;

    @SerializedName("card_id")
    public String cardId;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
     * one place and not the other shifts every later value into the wrong field.
     */
    protected SubscriptionDetailsResponse(Parcel in) {
        subscriptionId = in.readInt();
        subscriptionName = in.readString();
        subscriptionStatus = in.readString();
        subscriptionCost = in.readString();
        renewalDate = in.readString();
        cardId = in.readString();
    }

    /**
     * Card type, last four digits and start date are not part of this response, so they stay at
     * whatever a new SubscriptionDetails starts with.
     */
    public SubscriptionDetails mapToSubscriptionDetails() {
        SubscriptionDetails subscriptionDetails = new SubscriptionDetails();
        subscriptionDetails.cardId = cardId;
        subscriptionDetails.renewalDate = renewalDate;
        subscriptionDetails.subscriptionId = subscriptionId;
        subscriptionDetails.subscriptionName = subscriptionName;
        subscriptionDetails.subscriptionCost = subscriptionCost;
        // An unknown or null status text maps to null, so readers of subscriptionStatus must
        // handle null.
        subscriptionDetails.subscriptionStatus = SubscriptionRepository.SubscriptionStatus.fromString(subscriptionStatus);
        return subscriptionDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subscriptionId);
        dest.writeString(subscriptionName);
        dest.writeString(subscriptionStatus);
        dest.writeString(subscriptionCost);
        dest.writeString(renewalDate);
        dest.writeString(cardId);
    }

    /**
     * Parcelable requires this static CREATOR for Android to rebuild instances; createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Creator<SubscriptionDetailsResponse> CREATOR = new Creator<SubscriptionDetailsResponse>() {
        @Override
        public SubscriptionDetailsResponse createFromParcel(Parcel in) {
            return new SubscriptionDetailsResponse(in);
        }

        @Override
        public SubscriptionDetailsResponse[] newArray(int size) {
            return new SubscriptionDetailsResponse[size];
        }
    };
}
