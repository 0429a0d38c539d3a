/*
 * Holds the app's shared constants: the API base URL derived from AppSettings when the class
 * loads, HTTP header names, Android permission sets requested together, and string-backed enums
 * for JSON keys, theme keys, bundle arguments, server regions and client identifiers. Each
 * string-backed enum pairs a constant with one string returned by its getter, so code refers to
 * the constant while the wire form stays in one place. The URL and version fields are computed
 * once during class initialization, so they reflect the settings values present at that moment
 * only.
 */
package com.dalteza.fusionapplication.common.consts;

import android.Manifest;

public class AppConsts {

    /**
     * Must stay declared above apiUrl: static fields initialize in textual order, and a later
     * declaration would still be null when apiUrl concatenates it, giving a URL ending in "null".
     */
    public static String apiPrefix = "api/";
    public static String apiHost;
    /**
     * Computed once at class load, e.g. with serverUrl left at the EU entry this is that root
     * followed by "api/". Reassigning AppSettings.serverUrl afterwards updates neither this field
     * nor BASE_URL_API.
     */
    public static String apiUrl = AppSettings.serverUrl  + AppConsts.apiPrefix;
    /**
     * The Retrofit base URL: the same host backend API as apiUrl.
     */
    public static String BASE_URL_API = apiUrl;
    public static String dockerHeaderName = "Docker";
    public static String acceptLanguageHeader = "Accept-Language";
    public static String authorizationHeader = "Authorization";
    public static String apiVersionHeader = "Api-Version";
    /**
     * Copied from AppSettings when this class loads; later changes to AppSettings.appVersion are
     * not reflected here.
     */
    public static String appVersion = AppSettings.appVersion;

    /**
     * Permission groups passed together to a runtime request; the write variant adds external
     * storage write to the camera and read pair.
     */
    public static final String[] cameraStoragePermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] cameraStorageWritePermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] locationPermissions =  new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Combines both location permissions with the three Bluetooth permissions.
     */
    public static final String[] bluetoothLocationPermissions =  new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
    public static final String[] backgroundLocationPermissions =  new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    /** The names the proxy screens read for the two location sets above. */
    public static final String[] FOREGROUND_LOCATION_PERMISSIONS = locationPermissions;
    /**
     * Both aliases reference the same array objects as the originals rather than copies, so an
     * element written through either name is seen through the other.
     */
    public static final String[] BACKGROUND_LOCATION_PERMISSIONS = backgroundLocationPermissions;


    /**
     * Status strings and fallback messages for API responses; getValue returns the string given to
     * each constant.
     */
    public enum COMMON_API_RESPONSE{
        STATUS_SUCCESS ("success"),
        STATUS_ERROR ("error"),
        INVALID_SERVER_RESPONSE ("Invalid server response"),
        INVALID_SERVER_RESPONSE_DATA ("Invalid server response data"),;

        private String value;
        COMMON_API_RESPONSE(String value) {
            this.value = value;
        }

        public String getValue(){

            return this.value;
        }
    }


    /**
     * JSON field names for API response fields; look up the wire name with getKey rather than the
     * constant's name.
     */
    public enum COMMON_API_KEYS{
        STATUS ("status"),
        STATUS_CODE ("status_code"),
        MESSAGE("msg"),
        ERROR_MESSAGE("error_msg"),
        RESPONSE_CODE ("responseCode"),
        DATA ("data"),
        APINAME ("apiname");

        private String common_key ;
        COMMON_API_KEYS(String common_key) {
            this.common_key = common_key;
        }

        public String getKey(){

            return this.common_key;
        }
    }


    /**
     * Theme configuration keys; every key equals its constant's name except logo, which maps to
     * "logo_small".
     */
    public enum THEME_KEYS{
        mobile_colorprimary ("mobile_colorprimary"),
        mobile_colorprimarydark ("mobile_colorprimarydark"),
        mobile_selectorcolor ("mobile_selectorcolor"),
        mobile_selectorcolordark ("mobile_selectorcolordark"),
        mobile_greylight ("mobile_greylight"),
        mobile_greydark ("mobile_greydark"),
        mobile_textcolor ("mobile_textcolor"),
        mobile_lightred ("mobile_lightred"),
        mobile_orange ("mobile_orange"),
        mobile_green ("mobile_green"),
        mobile_bluetransparent ("mobile_bluetransparent"),
        mobile_greentransparent ("mobile_greentransparent"),
        logo ("logo_small"),
        mobile_positive ("mobile_positive"),
        mobile_negative ("mobile_negative"),
        mobile_light("mobile_light"),
        mobile_dark("mobile_dark");

        private String key ;
        THEME_KEYS(String key) {
            this.key = key;
        }

        public String getKey(){

            return this.key;
        }
    }

    /**
     * JSON field names for building, vendor, menu and tenant payloads. BUILDING_ID and COMPANY_ID
     * both map to "id", so a reverse lookup from key string to constant cannot tell them apart;
     * valueOf works on constant names, not keys.
     */
    public enum API_KEYS{

        /**
         *  building
         */
        BUILDING ("building"),
        BUILDING_ID ("id"),
        BUILDING_NAME ("building_name"),
        BUILDING_ADDRESS ("address"),
        BUILDING_CITY ("city"),
        BUILDING_STATE  ("state"),
        BUILDING_POSTCODE ("postcode"),
        BUILDING_COUNTRY ("country"),
        BUILDING_URI ("url_my_building"),
        BUILDING_TENANT_SERVICE ("url_tenant_services"),
        BUILDING_LATITUDE ("geo_lat"),
        BUILDING_LONGITUDE ("geo_lng"),
        BUILDING_TIME_ZONE ("timezone"),
        BUILDING_CONTACT_PHOTO ("lease_contact_photo"),
        BUILDING_CONTACT_EMAIL ("lease_contact_email"),
        BUILDING_CONTACT_PHONE ("lease_contact_phone"),
        BUILDING_CONTACT_NAME ("lease_contact_name"),
        BUILDING_RECEPTION_EMAIL ("reception_email"),
        BUILDING_CREATED ("created"),
        BUILDING_MODIFIED ("modified"),
        BUILDING_FOOTER_MENU_STYLE ("footer_menu_style"),
        BUILDING_LAUNCH_MENU_ON_LOAD ("launch_menu_onload"),
        BUILDING_POLLS_ENABLED ("enable_polls"),
        BUILDING_HERO_IMAGE ("hero_image_url"),
        VENDOR_LIST("vendors"),
        DETAILS("details"),
        VENDOR_ID("vendorid"),
        VENDOR_NAME("vendor_name"),
        STRIPE_KEY("stripe_key"),
        CURRENCY("currency"),
        WEBVIEW_URL("webview_url"),
        CURRENCY_SYMBOL("currency_symbol"),

        MENU ("menu"),
        STRIPE_PRIVATE_KEY("stripe_privatekey"),


        LOGO("logo"),
        MOBILE_PREFIX ("mobile_prefix"),
        MOBILE_MIN ("min_digits"),
        MOBILE_MAX ("max_digits"),

        TENANT ("tenants"),
        COMPANY_ID ("id"),
        PIN_ENABLED ("pin_enabled"),
        COMPANY_NAME ("name"),
        COMPANY_DISPLAY_NAME ("display_name"),
        COMPANY_FLOOR ("floor"),
        DOMAINS ("domains"),
        APP_MENU ("appmenu"),
        MENU_TITLE ("title"),
        MENU_ACTION ("action"),
        ALL_PREFIX ("all_available_prefix"),
        COUNTRY_PREFIX ("country_prefix_list"),
        APP_AUTH_KEY ("app_auth_key");




        private String key ;
        API_KEYS(String key) {
            this.key = key;
        }

        public String getKey(){

            return this.key;
        }
    }

    /**
     * Regional server roots, each ending in "/" so that appending apiPrefix gives a well-formed
     * path; AppSettings defaults serverUrl to EU.
     */
    public enum SERVER_URLS{
        US ("https://us.tenantapp.example/app/"),
        EU ("https://eu.tenantapp.example/app/"),
        AU ("https://au.tenantapp.example/app/"),
        SG ("https://sg.tenantapp.example/app/"),
        UK ("https://uk.tenantapp.example/app/"),
        IN ("https://india.tenantapp.example/app/");

        private String key ;
        SERVER_URLS(String key) {
            this.key = key;
        }

        public String getKey(){

            return this.key;
        }
    }

    /**
     * A single provider type; getKey returns its capitalized name.
     */
    public enum AUTH_PROVIDER_TYPES{
        RITUAL("Ritual");

        private String common_key ;
        AUTH_PROVIDER_TYPES(String common_key) {
            this.common_key = common_key;
        }

        public String getKey(){

            return this.common_key;
        }

    }

    /**
     * Building directory section names; FLOOR_PLANS has an underscore in its key, where the other
     * keys are single words.
     */
    public enum BUILDING_DIRECTORY_KEYS{
        DIRECTORY ("Directory"),
        MAP ("Map"),
        AMENITIES ("Amenities"),
        CONTACTS ("Contacts"),
        FLOOR_PLANS ("Floor_Plans");
        private String common_key ;

        BUILDING_DIRECTORY_KEYS(String common_key) {
            this.common_key = common_key;
        }
        public String getKey(){

            return this.common_key;
        }
    }

    /**
     * Keys for values passed between screens in argument bundles; sender and receiver must use the
     * same constant for a value to be found.
     */
    public enum BUNDLE_ARGUMENT_KEYS{
        CATEGORIES_KEY ("categories"),
        CATEGORY_KEY ("category"),
        ITEM_ID_KEY ("itemid"),
        PAY_NOW ("pay_now"),
        PAY_LATER ("pay_later"),
        TOTAL_COST ("total_cost");
        private String key ;

        BUNDLE_ARGUMENT_KEYS(String key) {
            this.key = key;
        }

        public String getKey(){

            return this.key;
        }
    }

    /**
     * MAILTO includes the trailing colon, so an address can be appended to it directly.
     */
    public enum URL_SCHEMES{
        MAILTO ("mailto:");
        private String key ;

        URL_SCHEMES(String key) {
            this.key = key;
        }

        public String getKey(){

            return this.key;
        }
    }

    /**
     * Identifies which branded deployment is built, chosen through AppSettings.selectedClient. The
     * constants carry no string, so their name and ordinal are their only identity; inserting a
     * constant mid-list shifts the ordinal of every later one.
     */
    public enum CLIENT {
        HOST,
        CHARTER_HALL,
        HKL,
        DEXUS,
        QV1_PERTH,
        NORTH_RIVERSIDE,
        PARK_DISTRICT,
        ONE_DENISON,
        CBRE_CONNECT,
        MAPP,
        HOST_CONNECT,
        MELBOURNE_QUARTER,
        NORTH_WACKER,
        HOST_MENU,
        CONNELL_PARK,
        PACIFIC_HIGHWAY,
        QCONNECT,
        GO,
        INTERCHANGE,
        CENTURY_PARK,
        CBRE_PM,
        CASTELLANA,
        SUBSTATION,
        THE_CAMELLIAS,
        DUO_TOWER,
        PEAKSTONE,
        PARK_AVE,
        RHODES,
        NASHVILLE,
        FENCHURCH,
        EPIC,
        AMP,
        MONTE_ROSA,
        INVESCO,
        HOSTY,
        HARBORSIDE,
        HUDSON_COMMONS,
        LANGSTON,
        UNCOMMONS,
        COLLINS,
        MCGREGOR_SQUARE,
        HOST_CORE,
        BCN_FIRA,
        MIND_VILLAGE,
        RMC,
        OYSTER,
        QUEENSBRIDGE,
        WTCLISBOA,
        TENANT_X,
        TAIKOO,
        WORKPLACE,
        FLOW_N_GLOW,
        GLEBE_HILL,
    }
}
