/*
 * Keeps, per lowercase category key, the ids of posted badge notifications, and persists them
 * through AppPreferences so counts survive a restart. A single lazily created instance is shared.
 * Every add, remove and non-empty clear saves the whole store and, if listeners exist, posts a
 * recount to them on the main thread. A category's badge count is the size of its id list.
 */
package com.dalteza.fusionapplication.externalrequest;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listeners.ListenerHandle;

public class NotificationBadgeManager {

    public interface BadgeListener {
        void onBadgeCountsChanged(Map<String, Integer> counts);
    }

    private AppPreferences storage;
    private @SuppressLint("StaticFieldLeak")
    static NotificationBadgeManager instance;
    private List<BadgeListener> listeners;
    private Context appContext;
    private NotificationStoreWrapper store;

    /**
     * Loads the saved store; a null result gives an empty store, and a read exception gives an
     * empty store that is saved at once, replacing the stored data.
     */
    private NotificationBadgeManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.storage = new AppPreferences(context);
        this.listeners = new ArrayList<>();

        try {
            this.store = this.storage.getNotifications();
            if (store == null) {
                this.store = new NotificationStoreWrapper(new HashMap<String, List<Integer>>());
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.store = new NotificationStoreWrapper(new HashMap<String, List<Integer>>());
            persistStore();
        }
    }

    /**
     * Built on the first call with that caller's context; later calls ignore the argument.
     */
    public static NotificationBadgeManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationBadgeManager(context);
        }

        return instance;
    }

    private void removeListener(BadgeListener listener) {
        if (StringUtils.hasItems(this.listeners)) {
            this.listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        for (BadgeListener listener : this.listeners) {
            // Counts are recomputed for each listener, so each one gets its own map.
            listener.onBadgeCountsChanged(getBadgeCounts());
        }
    }

    private void persistStore() {
        this.storage.saveNotifications(this.store);

        if (StringUtils.hasItems(this.listeners)) {
            // listeners are notified on the main thread
            new Handler(Looper.getMainLooper()).post(this::notifyListeners);
        }

        onSaveComplete();
    }

    /**
     * Lowercases the key, so "Latest_News" and "latest_news" share a count; a repeated id is
     * appended again and counted twice.
     */
    void addNotification(String category, int notificationId) {

        category = category.toLowerCase();

        if (this.store.notifications.containsKey(category)) {
            List<Integer> notifications = this.store.notifications.get(category);
            if (notifications != null) {
                notifications.add(notificationId);
            }
        } else {
            List<Integer> notifications = new ArrayList<>();
            notifications.add(notificationId);

            this.store.notifications.put(category, notifications);
        }

        this.persistStore();
    }

    /**
     * Returns a new map, so callers cannot change the store; a null or empty list counts as 0.
     */
    public Map<String, Integer> getBadgeCounts() {
        HashMap<String, Integer> result = new HashMap<>();
        for (String category : this.store.notifications.keySet()) {
            List<Integer> notifications = this.store.notifications.get(category);
            result.put(category, StringUtils.hasItems(notifications) ? notifications.size() : 0);
        }

        return result;
    }

    /**
     * Category must be non-null; the Integer argument makes List.remove delete a matching value,
     * not an index. An emptied category is dropped, and the store is saved even when nothing
     * changed.
     */
    void removeNotification(String category, Integer notificationId) {

        category = category.toLowerCase();

        List<Integer> notifications = this.store.notifications.get(category);
        if (notifications != null) {
            notifications.remove(notificationId);
            if (notifications.size() == 0) {
                this.store.notifications.remove(category);
            }
        }

        this.persistStore();
    }

    /**
     * Removes the category's ids, cancels each matching system notification, and saves only when
     * ids were present.
     */
    public void clearNotifications(String category) {

        category = category.toLowerCase();

        List<Integer> notifications = this.store.notifications.remove(category);

        if (StringUtils.hasItems(notifications)) {
            NotificationManager notificationManager = (NotificationManager) this.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            for (int notificationId : notifications) {
                notificationManager.cancel(notificationId);
            }

            this.persistStore();
        }
    }

    private void onSaveComplete() {
    }

    /**
     * The listener is not called at once; the returned handle removes it again.
     */
    public ListenerHandle addListener(BadgeListener listener) {
        this.listeners.add(listener);
        return () -> NotificationBadgeManager.this.removeListener(listener);
    }
}
