/*
 * Serializable holder for the category-to-id-list map that AppPreferences saves and loads;
 * NotificationBadgeManager changes the map in place.
 */
package com.dalteza.fusionapplication.externalrequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class NotificationStoreWrapper implements Serializable {

    final HashMap<String, List<Integer>> notifications;

    NotificationStoreWrapper(HashMap<String, List<Integer>> notifications) {
        this.notifications = notifications;
    }
}
