/*
 * Lists the analytics category labels. Each constant carries the string sent in key, and
 * VideoAnalytics passes VIDEO.key with every video event. The keys are sent exactly as written,
 * with mixed casing and spaces.
 */
package com.dalteza.fusionapplication.utility.analytics.model

/**
 * Event categories
 * */
enum class EventCategory(val key: String) {
    BRAXOS("Braxos"),
    COMFY("Comfy"),
    CONCIERGE("Concierge"),
    DOCUMENTS("Documents"),
    ENTERTAINER("Entertainer"),
    EVENT("Event"),
    FOOD_AND_BEV("FnB"),
    HID("HID"),
    HOME_PAGE("Homepage"),
    DALLANEX("Dallanex"),
    LANDMARK("Landmark"),
    MOTHER_APP("Motherapp"),
    MY_BUILDING("My Building"),
    MY_PROFILE("My Profile"),
    NEWS("News"),
    NOTICEBOARD("Noticeboard"),
    OFFERS("Offers"),
    POLLS("Polls"),
    SPACES("Spaces"),
    TSR("TSR"),
    CSAT("CSAT"),
    VIDEO("Video"),
    LOADING_BAY("Loading Bays"),
    /**
     * This key is the same string as EventName.QUICK_LINK_TAPPED's key.
     */
    QUICK_LINK_TAPPED("quicklink_tapped"),
    APP_SESSION("AppSession"),
    VMS("VMS")
}
