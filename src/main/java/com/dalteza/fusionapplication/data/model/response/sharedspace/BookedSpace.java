package com.dalteza.fusionapplication.data.model.response.sharedspace;

import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField;
import com.dalteza.fusionapplication.data.model.response.integration.IntegrationDeserializer;

import app.door.DoorState;

import dh.b_2;
import dh.c_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One booking as returned by the server. The display strings arrive preformatted, while the start
 * and end times stay raw for duration maths.
 */
public class BookedSpace implements Serializable {

    @c_2("id")
    public String id;

    @c_2("space_id")
    public String spaceId;

    @c_2("title")
    public String title;

    @c_2("images")
    public List<String> image_urls;

    @c_2("seat_capacity")
    public int seatsCapacity;

    @c_2("location")
    public String location;

    @c_2("date")
    public String date;

    @c_2("display_string_date")
    public String displayDate;

    @c_2("display_string_create_date")
    public String createDate;

    @c_2("time_start")
    public String startTime;

    @c_2("time_end")
    public String endTime;

    @c_2("display_string_time")
    public String displayTime;

    @c_2("display_string_create_time")
    public String createTime;

    @c_2("is_past_cancellation_cutoff")
    public boolean isPastCancellationCutOff;

    /**
     * This is read together with isPastCancellationCutOff.
     */
    @c_2("cancellation_cutoff_minutes")
    public int cancellationCutoffMinutes;

    /**
     * This may be null. BookedSpacesResponse replaces a null status with UNKNOWN.
     */
    @c_2("status")
    public SpaceApprovalStatus status;

    @c_2("capture_fields")
    public ArrayList<CompletedCustomField> captureFields;

    @c_2("external_links")
    public ExternalLinks externalLinks;

    /**
     * Parsed through IntegrationDeserializer. It starts as an empty list rather than null.
     */
    @b_2(IntegrationDeserializer.class)
    @c_2("integrations")
    public List<DoorState> integrations = new ArrayList<>();

}
