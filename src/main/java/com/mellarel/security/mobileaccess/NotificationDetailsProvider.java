package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Gives the content of the unlock notification for a reader.
 */
public interface NotificationDetailsProvider {
    NotificationDetails getNotificationDetails(Reader reader);
}
