/*
 * Read state of a stored notification along with the integer code used to store it. parse maps a
 * code back to its constant and throws FatalError for any code other than 0 or 1.
 */
package com.mellarel.security.mobileaccess;

public enum NotificationStatus
{
    UNREAD( 0 ),
    READ( 1 );

    private int mValue;

    private NotificationStatus( int value )
    {
        mValue = value;
    }

    public static NotificationStatus parse( int value )
    {
        for ( NotificationStatus notificationStatus : NotificationStatus.values() )
        {
            if ( notificationStatus.mValue == value )
            {
                return notificationStatus;
            }
        }

        throw new FatalError( "Unknown notification status" );
    }

    public int getValue()
    {
        return mValue;
    }
}
