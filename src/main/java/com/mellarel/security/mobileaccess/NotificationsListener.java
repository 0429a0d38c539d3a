package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told when the stored push notifications change.
 */
public interface NotificationsListener {
    void onNotificationsUpdated(Collection<Notification> notifications);
}
