/*
 * Holds one page of a sync response: five lists of update records and a link to the next page. A
 * page is built either from server JSON, where each list is filled from an optional array, or
 * through factory methods that fill a single list and leave the rest empty. syncCompleted is true
 * only when the page carries no update records of any kind. equals and hashCode compare pages by
 * list contents and by the href of the next link.
 */
package com.mellarel.security.mobileaccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MobileCredentialUpdate {
    /**
     * equals and hashCode both dereference next.href, so this link must not be null when pages are
     * compared or hashed.
     */
    Link next;
    /**
     * Lists start as mutable ArrayLists so the JSON constructor can append to them; the other
     * constructors replace them with whatever lists they receive.
     */
    List<NotificationUpdate> notifications = new ArrayList<>();
    List<SaltoKeyUpdate> saltoKeys = new ArrayList<>();
    List<DigitalIdUpdate> digitalIds = new ArrayList<>();
    List<SiteE2eKeyUpdate> siteE2eKeys = new ArrayList<>();
    List<SharedCredentialUpdate> sharedCredentials = new ArrayList<>();

    /**
     * The next link is not considered, so a page that carries only a link counts as complete.
     */
    public boolean syncCompleted() {
        return notifications.isEmpty() &&
                saltoKeys.isEmpty() &&
                digitalIds.isEmpty() &&
                siteE2eKeys.isEmpty() &&
                sharedCredentials.isEmpty();
    }

    /**
     * Builds a page with no updates that carries only a link; its lists are Collections.emptyList,
     * which reject adds.
     */
    MobileCredentialUpdate(Link next) {
        this(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), next);
    }

    /**
     * Each array key is optional: optJSONArray returns null when the key is missing or is not an
     * array, and that list then stays empty. Every array element must be a JSON object or
     * getJSONObject throws. The "next" object is required, so without it a JSONException
     * propagates and no page is built.
     */
    MobileCredentialUpdate(JSONObject object) throws JSONException {
        JSONArray array = object.optJSONArray("broadcastNotifications");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                notifications.add(new NotificationUpdate(array.getJSONObject(i)));
            }
        }
        array = object.optJSONArray("saltoKeys");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                saltoKeys.add(new SaltoKeyUpdate(array.getJSONObject(i)));
            }
        }
        array = object.optJSONArray("digitalIds");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                digitalIds.add(new DigitalIdUpdate(array.getJSONObject(i)));
            }
        }
        array = object.optJSONArray("siteE2eKeys");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                siteE2eKeys.add(new SiteE2eKeyUpdate(array.getJSONObject(i)));
            }
        }
        array = object.optJSONArray("sharedCredentials");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                sharedCredentials.add(new SharedCredentialUpdate(array.getJSONObject(i)));
            }
        }
        next = new Link(object.getJSONObject("next"));
    }

    /**
     * Stores the given lists as they are, without copying, so later changes to those lists show
     * through this page.
     */
    MobileCredentialUpdate(List<NotificationUpdate> notifications,
                           List<SaltoKeyUpdate> saltoKeys,
                           List<DigitalIdUpdate> digitalIds,
                           List<SiteE2eKeyUpdate> siteE2eKeys,
                           List<SharedCredentialUpdate> sharedCredentials,
                           Link next) {
        this.notifications = notifications;
        this.saltoKeys = saltoKeys;
        this.digitalIds = digitalIds;
        this.siteE2eKeys = siteE2eKeys;
        this.sharedCredentials = sharedCredentials;
        this.next = next;
    }

    /**
     * Each factory fills exactly one category and leaves the others empty; for example,
     * notificationUpdates with a two-element list gives a page whose syncCompleted is false, while
     * an empty list gives true.
     */
    static MobileCredentialUpdate notificationUpdates(List<NotificationUpdate> updates, Link next) {
        return new MobileCredentialUpdate(updates, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), next);
    }

    static MobileCredentialUpdate saltoKeyUpdate(List<SaltoKeyUpdate> updates, Link next) {
        return new MobileCredentialUpdate(Collections.emptyList(), updates, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), next);
    }

    static MobileCredentialUpdate sharedCredentialUpdates(List<SharedCredentialUpdate> updates, Link next) {
        return new MobileCredentialUpdate(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), updates, next);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof MobileCredentialUpdate)) {
            return false;
        }
        MobileCredentialUpdate that = (MobileCredentialUpdate) o;

        // Lists are compared element by element and in order; of the link, only href is compared.
        return this.notifications.equals(that.notifications)
                && this.saltoKeys.equals(that.saltoKeys)
                && this.digitalIds.equals(that.digitalIds)
                && this.siteE2eKeys.equals(that.siteE2eKeys)
                && this.sharedCredentials.equals(that.sharedCredentials)
                && this.next.href.equals(that.next.href);
    }

    @Override
    public int hashCode() {
        // Uses only values that equals() compares, so equal updates hash alike.
        return Objects.hash(notifications.size(), saltoKeys.size(), digitalIds.size(),
                siteE2eKeys.size(), sharedCredentials.size(), next.href);
    }
}
