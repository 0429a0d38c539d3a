/*
 * Lists the names of parameters attached to analytics events, each holding the literal string
 * written into a Bundle via key. VideoAnalytics writes VIDEO_PLAYBACK_LOCATION and
 * VIDEO_PERCENTAGE_WATCHED itself, while other entries are keys a caller would put into the Bundle
 * before tracking. Keys are sent as written, so two constants with the same key overwrite each
 * other in one Bundle.
 */
package com.dalteza.fusionapplication.utility.analytics.model

/**
 * Event Parameters
 * */
enum class EventParameter(val key: String) {

    /**
     * This key is identical to CSAT_ANSWER_SUBMITTED's key, so putting both into one Bundle keeps
     * only the later value.
     */
    ANSWER_SUBMITTED("answer_submitted"),
    ARTICLE_ID("article_id"),
    ARTICLE_NAME("article_name"),
    BUILDING_ID("building_ID"),
    CARD_TYPE("card_type"),
    CATEGORY("category"),
    CATEGORY_ID("category_ID"),
    COMMENT("comment"),
    CONCIERGE_SERVICES("concierge_services"),
    DATE("date"),
    DESCRIPTION("description"),
    DIRECTION("direction"),
    ERROR("error"),
    EVENT("event"),
    EVENT_ID("event_id"),
    EVENT_NAME("event_name"),
    EVENT_ORGANIZER("event_organizer"),
    HID_SETTINGS_CHANGED_TAPPED_SETTINGS_STATUS("settingStatus"),
    HID_SETTINGS_CHANGED_TAPPED_SETTINGS_TITLE("settingTitle"),
    HID_TROUBLE_REGISTERING_TAPPED_FIRST_CARD("firstCard "),
    HID_VIEW_GUIDE_TAPPED_CARD_NUMBER("cardNumber"),
    IS_PHOTO_INCLUDED("isPhotoIncluded"),
    IS_TENANT_RECHARGE("isTenantRecharge"),
    ITEM_ID("item_id"),
    ITEM_NAME("item_name"),
    LINK_TYPE("link_type"),
    LINK_URL("link_url"),
    LOCATION_NAME("location_name"),
    /**
     * Keys beginning with "?" are distinct strings from their plain forms; ORIGIN's "?origin" and
     * NEW_ORIGIN's "origin" are separate entries.
     */
    MENU_HOMPAGE("?menu:hompage"),
    NEWS("news"),
    NEW_ORIGIN("origin"),
    NOTICE_BOARD("notice_board"),
    NOTICE_TITLE("notice_title"),
    NPS_SCORE("nps_score"),
    OFF("OFF"),
    ON("ON"),
    OFFER_ID("offer_ID"),
    ORIGIN("?origin"),
    PAID("?paid"),
    POLL_ID("poll_id"),
    POLL_NAME("poll_name"),
    PRODUCT_ID("product_id"),
    PRODUCT_NAME("product_name"),
    RE_ORDER("?re_order"),
    SERVICE_TITLE("service_title"),
    SPACE_ID("space_id"),
    SPACE_NAME("space_name"),
    STATUS("status"),
    SUB_CATEGORY("sub_category"),
    SUB_CATEGORY_ID("sub_category_ID"),
    TSR_ID("tsr_id"),
    USER_COMPANY("user_company"),
    USER_CONTACT_NUMBER("user_contact_number"),
    USER_EMAIL("user_email"),
    USER_NAME("user_name"),
    VENDOR("vendor"),
    VENDOR_ID("vendor_id"),
    VENDOR_NAME("vendor_name"),
    CSAT_ID("CSAT_id"),
    CSAT_NAME("CSAT_name"),
    CSAT_ANSWER_SUBMITTED("answer_submitted"),
    /**
     * Case varies within the video keys ("Video_id" next to "video_url"), so a key must be matched
     * exactly.
     */
    VIDEO_ID("Video_id"),
    VIDEO_NAME("Video_name"),
    VIDEO_URL("video_url"),
    /**
     * VideoAnalytics stores this key as an Int through putInt, defaulting to 0, only for
     * percentage tracking events.
     */
    VIDEO_PERCENTAGE_WATCHED("Percentage"),
    /**
     * VideoAnalytics stores this key as a String through putString, possibly null, only for played
     * events.
     */
    VIDEO_PLAYBACK_LOCATION("Location"),

    LOADING_BAY_ID("loading_bay_id"),
    LOADING_BAY_NAME("loading_bay_name"),
    LOADING_BAY_REQUIRES_APPROVAL("requires_approval"),

    QUICK_LINK_ACTION("quicklink_action"),
    QUICK_LINK_POSITION("quicklink_position"),
    TENANT_ID("tenant_id"),
}
