/*
 * Lists the analytics event names, each paired with the literal string held in key. VideoAnalytics
 * sends key, not the constant name. Renaming a constant therefore leaves the recorded event name
 * unchanged, but editing a key string changes what the tracker receives. Keys follow no single
 * convention; casing, separators and prefixes vary between groups. Several constants share a key,
 * and events sent under those keys cannot be told apart by name alone.
 */
package com.dalteza.fusionapplication.utility.analytics.model

/**
 * Event Names
 * */
enum class EventName(val key: String) {

    /**
     * Key case is not uniform, for example "Comfy_viewed" next to "Concierge_Viewed", so a key
     * must be matched character for character.
     */
    ADD_TO_CART("Add_To_Cart"),
    /**
     * This key is identical to POLLS_ANSWER_SUBMITTED's key, so both constants record the same
     * event name.
     */
    ANSWER_SUBMITTED("Answer_Submitted"),
    CLEAR_DATA("Clear_Data"),
    COMFY_VIEWED("Comfy_viewed"),
    CONCIERGE_SUBMITTED("Concierge_Submitted"),
    CONCIERGE_TAPPED("Concierge_Tapped"),
    CONCIERGE_VIEWED("Concierge_Viewed"),
    /**
     * The key starts with "Pause_", which the constant name does not show.
     */
    DAILY_ORDERING_SWITCH("Pause_Daily_Ordering_Switch"),
    DOCUMENT_DOWNLOADED("Document_Downloaded"),
    DOCUMENT_VIEWED("Document_Viewed"),
    ENTERTAINER_VIEWED("Entertainer_Viewed"),
    EVENT_CANCELLED("Event_Cancelled"),
    EVENT_RESERVED("Event_Reserved"),
    EVENT_SCANNER_FAILED("Event_Scanner_Failed"),
    EVENT_SCANNER_LAUNCHED("Event_Scanner_Launched"),
    EVENT_SCANNER_SUCCESS("Event_Scanner_Success"),
    EVENT_TAPPED("Event_Tapped"),
    EVENT_VIEWED("Event_Viewed"),
    EXTERNAL_LINK_DEEPLINK_TAPPED("External_link_Deeplink_Tapped"),
    EXTERNAL_LINK_EMAIL_TAPPED("External_link_Email_Tapped"),
    /**
     * The Deeplink, Email, Phone and Web variants spell "link" in lower case, while
     * EXTERNAL_LINK_TAPPED uses "Link".
     */
    EXTERNAL_LINK_PHONE_TAPPED("External_link_Phone_Tapped"),
    /**
     * # External Link Events #
     * **/
    EXTERNAL_LINK_TAPPED("External_Link_Tapped"),
    EXTERNAL_LINK_WEB_TAPPED("External_link_Web_Tapped"),

    FEEDBACK_SUBMIT("Feedback_Submit"),
    FOOD_AND_BEV_REMOVE_FROM_CART("Remove_From_Cart"),
    /**
     * "Vendor_Tapped" is also VENDOR_TAPPED's key, so vendor taps from either constant look the
     * same once sent.
     */
    FOOD_AND_BEV_VENDOR_TAPPED("Vendor_Tapped"),
    HID_BUILDING_ACCESS_VIEWED("HID_BuildingAccess_Viewed"),
    /**
     * The HID constants drop the HID prefix in their keys (for example "RegisterDevice_Tapped"),
     * except for HID_BUILDING_ACCESS_VIEWED.
     */
    HID_FIRST_TIME_REGISTER_DEVICE_TAPPED("RegisterDevice_Tapped"),
    HID_ONBOARDING_CLOSED_TAPPED("OnboardingClosed_Tapped"),
    HID_ONBOARDING_SWIPED("Onboarding_Swiped"),
    HID_ONBOARDING_TAPPED("Onboarding_Tapped"),
    HID_REGISTER_NEW_TAPPED("RegisterNew_Tapped"),
    HID_SETTINGS_CHANGED_TAPPED("SettingsChanged_Tapped"),
    HID_SETTINGS_TAPPED("Settings_Tapped"),
    HID_TROUBLE_REGISTERING_TAPPED("TroubleRegistering_Tapped"),
    HID_VIEW_GUIDE_TAPPED("ViewGuide_Tapped"),
    HOME_PAGE_CAROUSAL_TAPPED("Home_Page_Carousel_tapped"),
    HOME_PAGE_CONCIERGE_TAPPED("Home_Page_Concierge_tapped"),
    HOME_PAGE_EVENTS_TAPPED("Home_Page_Events_tapped"),
    HOME_PAGE_NEWS_TAPPED("Home_Page_News_tapped"),
    HOME_PAGE_OFFERS_TAPPED("Home_Page_Offers_tapped"),
    INVITE_VISITOR("Invite_Visitor"),
    DALLANEX_BUILDING_ACCESS_VIEWED("Dallanex_BuildingAccess_Viewed"),
    LANDMARK_OPENED("Landmark_Opened"),
    LANDMARK_VIEWED("Landmark_viewed"),
    MOTHER_APP_VIEWED("MotherApp_Viewed"),
    MY_BUILDING_AMENITIES_TAPPED("Amenities_Tapped"),
    MY_BUILDING_BUILDING_INFO_VIEWED("BuildingInfo_Viewed"),
    MY_BUILDING_CONTACTS_TAPPED("Contacts_Tapped"),
    MY_BUILDING_DIRECTORY_TAPPED("Directory_Tapped"),
    MY_BUILDING_MAP_TAPPED("Map_Tapped"),
    /**
     * Unlike the other My Building keys, this one is camel case with no underscore or "_Tapped"
     * suffix.
     */
    MY_BUILDING_FLOOR_PLAN_TAPPED("myBuildingFloorPlan"),
    MY_PROFILE_ACCORDIAN_TAPPED("AccordionName_Tapped"),
    MY_PROFILE_VIEWED("MyProfile_Viewed"),
    NEWS_LINK_TAPPED("News_Link_Tapped"),
    NEWS_READ("News_Read"),
    NEWS_TAPPED("News_tapped"),
    NEWS_VIEWED("News_viewed"),
    NOTICEBOARD_VIEWED("Noticeboard_Viewed"),
    OFFERS_LIST_VIEWED("Offers_List_Viewed"),
    OFFERS_REDEEMED("Offer_Redeemed"),
    OFFERS_TAPPED("Offer_Tapped"),
    ORDER_HISTORY_VIEWED("Order_History_Viewed"),
    POLLS_ANSWER_NOW("Polls_AnswerNow"),
    POLLS_ANSWER_SUBMITTED("Answer_Submitted"),
    POLLS_CLOSED("Polls_Closed"),
    POLLS_DISMISSED("Polls_Dismissed"),
    POLLS_DISPLAYED("Polls_Displayed"),
    PRIVILEGE_OFFERS_OPENED("Privileges_Offers_Opened"),
    PRIVILEGED_OPENED("Privileged_Opened"),
    RE_ORDER_VIEWED("Re_Order_Viewed"),
    REGISTER("Register"),
    SAVED_DAILY_ORDER_DAYS("Saved_Daily_Order_Days"),
    SEND_CONCIERGE_REQUEST("Send_Concierge_Request"),
    SERVICE_REQUEST_SUBMIT("Service_Request_Submit"),
    SPACE_CANCELLED("Spaces_Cancelled"),
    SPACE_TAPPED("Spaces_Tapped"),
    SPACE_VIEWED("Spaces_Viewed"),
    SPACE_DETAILS_VIEWED("space_details_view"),
    /**
     * The key contains an ampersand rather than letters only.
     */
    T_C("T&C"),
    /**
     * The taxi keys carry no taxi prefix; only TAXI_OPENED mentions Taxi.
     */
    TAXI_BACK_TAPPED("Back_tapped"),
    TAXI_CLEAR_FILTER_TAPPED("ClearFilter_tapped"),
    TAXI_DETAIL_ITEM_TAPPED("DetailItem_tapped"),
    TAXI_FILTER_TAPPED("Filter_tapped"),
    TAXI_LIST_DRAGGED("List_dragged"),
    TAXI_LIST_ITEM_TAPPED("ListItem_tapped"),
    TAXI_OPENED("Taxi_Opened"),
    TAXI_PIN_TAPPED("Pin_tapped"),
    TAXI_REFRESH_TAPPED("Refresh_tapped"),
    TSR_FEEDBACK_SUBMITTED("TSR_Feedback_Submitted"),
    TSR_ISSUE_SUBMITTED("TSR_Issue_Submitted"),
    TSR_REQUEST_SUBMITTED("TSR__Request_Submitted"),
    TSR_SERVICE_REQUEST_SUBMITTED("ServiceRequest_Submitted"),
    TSR_SERVICE_REQUEST_VIEWED("ServiceRequest_Viewed"),
    TSR_VIEW_MY_REQUEST("TSR_View_My_Request"),
    UPDATE_AVATAR("Update_Avatar"),
    UPDATE_MY_PROFILE("Updated_My_Profile"),

    /**
     * Every key in this group begins with "Braxos_", even though UPDATE_MY_PROFILE_FROM_BRAXOS
     * puts Braxos last in its constant name.
     */
    UPDATE_MY_PROFILE_FROM_BRAXOS("Braxos_MyProfile_Save"),
    BRAXOS_CONFIRM_DETAILS_BUTTON("Braxos_ConfirmDetails_Button"),
    BRAXOS_MY_PROFILE_LINK("Braxos_MyProfile_Link"),
    BRAXOS_NO_USER_TRY_AGAIN("Braxos_NoUser_TryAgain_Button"),
    BRAXOS_NO_USER_CONTACT_SUPPORT("Braxos_NoUser_ContactSupport_Button"),
    BRAXOS_EXPIRED_ACCESS_CONFIRM_DETAILS("Braxos_ExpiredAccess_ConfirmDetails_Button"),
    BRAXOS_EXPIRED_CONTACT_SUPPORT("Braxos_Expired_ContactSupport_Button"),
    BRAXOS_REGISTER_DEVICE("Braxos_RegisterDevice_Button"),
    BRAXOS_RESEND_LINK("Braxos_Resend_Link"),
    BRAXOS_RESEND_PIN("Braxos_ResendPin_Button"),
    BRAXOS_CHANGE_PHONE_NUMBER("Braxos_ChangePhoneNumber_Button"),
    BRAXOS_TO_FLOOR_BUTTON("Braxos_ToFloor_Button"),
    BRAXOS_CALL_ELEVATOR_BUTTON("Braxos_CallTheElevator_Button"),
    BRAXOS_CHOOSE_ELEVATOR_CONTACT_SUPPORT("Braxos_ChooseElevator_ContactSupport_Button"),
    BRAXOS_ENABLE_LOCATION_SERVICES("Braxos_EnableLocationServices_Button"),
    BRAXOS_NO_INTERNET_SETTINGS("Braxos_NoInternetSettings_Button"),
    BRAXOS_NO_INTERNET_TRY_AGAIN("Braxos_TryAgainSettings_Button"),
    BRAXOS_REFRESH_BUTTON("Braxos_Refresh_button"),
    BRAXOS_NO_FLOORS_CONTACT_SUPPORT("Braxos_NoFloorsContactSupport_Button"),
    BRAXOS_TOO_FAR_AWAY_REFRESH("Braxos_TooFarAwayRefresh_Button"),
    BRAXOS_TOO_FAR_AWAY_CONTACT_SUPPORT("Braxos_TooFarAwayContactSupport_Button"),
    BRAXOS_ARRIVING_SOON("Braxos_ArrivingSoonScreen"),
    VENDOR_TAPPED("Vendor_Tapped"),

    /**
     * The CSAT group keys all begin with "CSAT_".
     */
    CSAT_DISPLAYED("CSAT_Displayed"),
    CSAT_ANSWER("CSAT_Answer"),
    CSAT_DISMISSED("CSAT_Dismissed"),
    CSAT_CLOSED("CSAT_Closed"),
    CSAT_COMMENT("CSAT_Comment"),
    CSAT_SUBMITTED("CSAT_Submitted"),

    /**
     * These six constants are exactly the names VideoAnalytics.trackVideoEvent handles. Passing
     * any other name to it sends nothing.
     */
    VIDEO_PLAYED("Video_Played"),
    VIDEO_PAUSED("Video_Paused"),
    VIDEO_WATCH_TO_END("Video_WatchToEnd"),
    VIDEO_PERCENTAGE_TRACKING("Video_PercentageTracking"),
    VIDEO_FULL_SCREEN("Video_FullScreen"),
    VIDEO_TITLE_PRESSED("Video_TitlePressed"),

    /**
     * The loading bay keys are all lower-case snake case, unlike most keys above.
     */
    LOADING_BAYS_VIEWED("loading_bays_viewed"),
    LOADING_BAY_MY_REQUESTS_VIEWED("loading_bay_my_requests_viewed"),
    LOADING_BAY_NEW_REQUEST("loading_bay_new_request"),
    LOADING_BAY_REQUEST_SUBMITTED("loading_bay_request_submitted"),
    LOADING_BAY_ERROR_DISMISSED("loading_bay_request_error_dismissed"),
    LOADING_BAY_REQUEST_CANCELLED("loading_bay_request_cancelled"),
    LOADING_BAY_REQUEST_AGAIN("loading_bay_request_again"),

    /**
     * This key is the same string as EventCategory.QUICK_LINK_TAPPED's key.
     */
    QUICK_LINK_TAPPED("quicklink_tapped"),
    /**
     * Both app session keys start with "AnalyticsEvent", a prefix no other key uses.
     */
    APP_OPEN("AnalyticsEventAppOpen"),
    APP_BACKGROUND("AnalyticsEventBackground"),

    /**
     * The VMS constants use "visitor_" in their keys rather than "vms".
     */
    VMS_NEW_REQUEST("visitor_new_request"),
    VMS_REQUEST_SUBMITTED("visitor_request_submitted"),
    VMS_REQUESTS_VIEWED("visitor_my_requests_viewed"),
    VMS_ERROR_DISMISSED("visitor_request_error_dismissed"),

    /**
     * The services keys are run-together camel case with no separators.
     */
    SERVICES_MY_REQUESTS("ServicesMyRequestsScreen"),
    SERVICES_VIEW_QR("ViewServicesQRCode"),
    SERVICES_VIEW_DETAILS("ViewServicesDetails"),

    EXT_LINK_MY_BOOKING_INFO("ExtLinks_AdditionalInfo_MyBookings_button"),
    EXT_LINK_BOOKABLE_INFO("ExtLinks_AdditionalInfo_BookableSpace_button"),
    EXT_LINK_NON_BOOKABLE_INFO("ExtLinks_AdditionalInfo_NonBookable_button"),
}
