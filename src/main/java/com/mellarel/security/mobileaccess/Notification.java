/*
 * Holds one broadcast notification for a credential, built from explicit values, from a database
 * row, or by copying another notification with a new status. Two notifications are equal when id,
 * credential id, title, body, time and status all match. hashCode uses the id alone, which keeps
 * it consistent with equals.
 */
package com.mellarel.security.mobileaccess;

import java.util.Date;

public class Notification {
    private final MobileCredential mCredential;
    private final long mId;
    private final String mTitle;
    private final String mBody;
    private final NotificationStatus mStatus;
    private final Date mOccurrenceTime;

    Notification(long id, MobileCredential credential, String title, String body, Date occurrenceTime, NotificationStatus status) {
        this.mId = id;
        this.mCredential = credential;
        this.mTitle = title;
        this.mBody = body;
        this.mOccurrenceTime = occurrenceTime;
        this.mStatus = status;
    }

    Notification(MobileCredential credential, Database.BroadcastNotification notification) {
        this.mId = notification.id;
        this.mCredential = credential;
        this.mTitle = notification.title;
        this.mBody = notification.body;
        this.mStatus = notification.status;
        this.mOccurrenceTime = notification.occurrenceTime;
    }

    /**
     * Copies every field except the status, so a status change produces a new object and leaves
     * the old one unchanged.
     */
    Notification(Notification oldNotification, NotificationStatus newStatus) {
        this.mId = oldNotification.mId;
        this.mCredential = oldNotification.mCredential;
        this.mTitle = oldNotification.mTitle;
        this.mBody = oldNotification.mBody;
        this.mOccurrenceTime = oldNotification.mOccurrenceTime;
        this.mStatus = newStatus;
    }

    /**
     * Two null credentials count as equal and one null does not; otherwise credentials match by
     * getId alone.
     */
    private static boolean credentialsEqual(MobileCredential a, MobileCredential b) {
        if (a == null) {
            return b == null;
        }
        if (b == null) {
            return false;
        }
        return a.getId().equals(b.getId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means that an instance of a subclass never equals a plain
        // Notification.
        if (o == null || getClass() != o.getClass()) return false;

        Notification that = (Notification) o;

        // Title, body and occurrence time are dereferenced here, so equals needs them to be
        // non-null on this object.
        return mId == that.mId
            && credentialsEqual(this.mCredential, that.mCredential)
            && mTitle.equals(that.mTitle)
            && mBody.equals(that.mBody)
            && mOccurrenceTime.equals(that.mOccurrenceTime)
            && mStatus == that.mStatus;
    }

    public String getBody() {
        return mBody;
    }

    public long getId() {
        return mId;
    }

    public MobileCredential getMobileCredential() {
        return mCredential;
    }

    public Date getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public NotificationStatus getStatus() {
        return mStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does; for example, id
        // 0x100000002 gives 1 ^ 2 = 3.
        return (int)(mId ^ (mId >>> 32));
    }
}
