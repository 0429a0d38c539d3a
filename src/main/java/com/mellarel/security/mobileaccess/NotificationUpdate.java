/*
 * One notification as received in a credential update, built either from JSON or from plain
 * values, and compared by value. The JSON constructor takes title and body through optString, so
 * missing keys fall back to its default instead of throwing. It parses occurrenceTime as a UTC
 * date-time, and a parse failure is rethrown as JSONException so callers handle a single exception
 * type.
 */
package com.mellarel.security.mobileaccess;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationUpdate
{
    String title;
    String body;
    Date occurrenceTime;

    NotificationUpdate( JSONObject notificationJson ) throws JSONException
    {
        title = notificationJson.optString( "title" );
        body = notificationJson.optString( "body" );

        try
        {
            occurrenceTime = DateUtils.ParseUtcDateTime(notificationJson.optString( "occurrenceTime" ));
        }
        catch (ParseException e)
        {
            throw new JSONException( "Malformed JSON received for occurrenceTime" );
        }
    }

    NotificationUpdate( String title, String body, Date occurrenceTime )
    {
        this.title = title;
        this.body = body;
        this.occurrenceTime = occurrenceTime;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( !(obj instanceof NotificationUpdate) )
        {
            return false;
        }

        NotificationUpdate other = (NotificationUpdate) obj;
        // Two updates are equal when title, body and occurrenceTime all match, and hashCode folds
        // in the same three fields so the two methods stay consistent.
        return title.equals( other.title ) && body.equals( other.body ) && occurrenceTime.equals( other.occurrenceTime );
    }

    @Override
    public int hashCode()
    {
        int result = 7;
        result = 31 * result + title.hashCode();
        result = 31 * result + body.hashCode();
        result = 31 * result + occurrenceTime.hashCode();
        return result;
    }
}
