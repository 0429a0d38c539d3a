/*
 * Error types published on the notification error stream, each subclass returning a fixed code
 * from stringValue. They extend Error, so a catch (Exception) block does not catch them. The base
 * equality is "same concrete class", so two NotificationsDisabled or two CloudConnectionError
 * instances are equal whatever their cause. MobileCredentialNotFound also compares its credential
 * id, and Unexpected compares its cause's message.
 */
package com.mellarel.security.mobileaccess;

/**
 * Represents an error when retrieving a notification update
 */
public abstract class NotificationUpdateError extends Error implements StringValueConvertible
{
    NotificationUpdateError( Throwable cause )
    {
        super( cause );
    }

    NotificationUpdateError()
    {}

    @Override
    public boolean equals( Object obj )
    {
        return obj != null && obj.getClass().equals( this.getClass() );
    }

    @Override
    public int hashCode()
    {
        // Hashes the runtime class, since super.getClass() is the same as getClass(), to match the
        // class-based equals. Subclasses that compare extra fields mix those into this value.
        return super.getClass().hashCode();
    }

    /**
     * Indicates that the mobile credential could not be found on the cloud server
     */
    public static class MobileCredentialNotFound extends NotificationUpdateError
    {
        private final String mCredentialId;

        public MobileCredentialNotFound( String credentialId )
        {
            mCredentialId = credentialId;
        }

        public String getCredentialId()
        {
            return mCredentialId;
        }

        @Override
        public boolean equals( Object obj )
        {
            if ( !(obj instanceof MobileCredentialNotFound) )
            {
                return false;
            }

            MobileCredentialNotFound other = (MobileCredentialNotFound) obj;
            // Equal only when the credential ids match, so errors for different credentials stay
            // distinct.
            return other.mCredentialId.equals( mCredentialId );
        }

        @Override
        public int hashCode()
        {
            return super.hashCode() * 31 + mCredentialId.hashCode();
        }

        @Override
        public String stringValue()
        {
            return "mobileCredentialNotFound";
        }
    }

    /**
     * Indicates that notifications are disabled
     */
    public static class NotificationsDisabled extends NotificationUpdateError
    {
        @Override
        public String stringValue()
        {
            return "notificationsDisabled";
        }
    }

    /**
     * Indicates that an unexpected error occurred for which there is no more specific error
     */
    public static class Unexpected extends NotificationUpdateError
    {
        public Unexpected( Throwable throwable )
        {
            super( throwable );
        }

        @Override
        public boolean equals( Object obj )
        {
            if ( !(obj instanceof Unexpected) )
            {
                return false;
            }

            Unexpected other = (Unexpected) obj;
            // Only cause messages are compared, so two different exceptions with the same message
            // count as equal, and two causes with null messages are also equal.
            if ( other.getCause().getMessage() == null )
            {
                return getCause().getMessage() == null;
            }

            return other.getCause().getMessage().equals( getCause().getMessage() );
        }

        @Override
        public int hashCode()
        {
            int result = super.hashCode();
            // The null checks let an Unexpected with no cause, or a cause with no message, hash to
            // the class-only value.
            if ( getCause() != null && getCause().getMessage() != null )
            {
                result = result * 31 + getCause().getMessage().hashCode();
            }
            return result;
        }

        @Override
        public String stringValue()
        {
            return "unexpected";
        }
    }

    /**
     * Indicates an error with the cloud connection
     */
    public static class CloudConnectionError extends NotificationUpdateError
    {
        public CloudConnectionError() {}

        public CloudConnectionError( Throwable cause )
        {
            super( cause );
        }

        @Override
        public String stringValue()
        {
            return "cloudConnectionError";
        }
    }
}
