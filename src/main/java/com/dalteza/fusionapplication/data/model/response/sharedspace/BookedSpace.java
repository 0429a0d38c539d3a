/*
 * Gson model for one booking of a shared space as the server returns it: ids, title, images,
 * place, raw and display-ready dates and times, cancellation cutoff, approval status, capture
 * fields, links and door integrations. It holds no logic; BookedSpacesResponse reads every field
 * to build the list item shown for the booking.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace;

import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField;
import com.dalteza.fusionapplication.data.model.response.integration.IntegrationDeserializer;

import app.door.DoorState;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookedSpace implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("space_id")
    public String spaceId;

    @SerializedName("title")
    public String title;

    @SerializedName("images")
    public List<String> image_urls;

    @SerializedName("seat_capacity")
    public int seatsCapacity;

    @SerializedName("location")
    public String location;

    @SerializedName("date")
    public String date;

    /**
     * Used alone and also joined with displayTime as "displayDate, displayTime" by
     * BookedSpacesResponse.
     */
    @SerializedName("display_string_date")
    public String displayDate;

    @SerializedName("display_string_create_date")
    public String createDate;

    /**
     * startTime and endTime are raw strings fed to Timer to work out the booking's length in
     * minutes.
     */
    @SerializedName("time_start")
    public String startTime;

    @SerializedName("time_end")
    public String endTime;

    @SerializedName("display_string_time")
    public String displayTime;

    @SerializedName("display_string_create_time")
    public String createTime;

    @SerializedName("is_past_cancellation_cutoff")
    public boolean isPastCancellationCutOff;

    @SerializedName("cancellation_cutoff_minutes")
    public int cancellationCutoffMinutes;

    /**
     * May be null; BookedSpacesResponse then uses UNKNOWN.
     */
    @SerializedName("status")
    public SpaceApprovalStatus status;

    @SerializedName("capture_fields")
    public ArrayList<CompletedCustomField> captureFields;

    @SerializedName("external_links")
    public ExternalLinks externalLinks;

    /**
     * Starts as an empty list; the JSON value is read through IntegrationDeserializer.
     */
    @JsonAdapter(IntegrationDeserializer.class)
    @SerializedName("integrations")
    public List<DoorState> integrations = new ArrayList<>();

}
