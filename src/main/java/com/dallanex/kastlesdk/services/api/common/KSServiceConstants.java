package com.dallanex.kastlesdk.services.api.common;

/**
 * This class contains all the common type constants needed among various service APIs
 */
public class KSServiceConstants {

    /**
     * This constants class defines different user types which clients of SDK can be.
     */
    public interface KSUserType {

        /**
         * This indicates a user is none i.e. not resident and property manager
         */
        int NONE = 0;

        /**
         * This indicates a user is resident but not property manager
         */
        int RESIDENT = 1;

        /**
         * This indicates a user is property manager but not resident
         */
        int PROPERTY_MANAGER = 2;

        /**
         * This indicates a user is both resident and property manager
         */
        int BOTH = 3;

        /**
         * This indicates a user is a card holder
         */
        int CARD_HOLDER = 4;

        /**
         * This indicates a user is authorizer
         */
        int AUTHORIZER = 8;
    }

    /**
     * This constants class defines different user flags for the users who are registring using mobile number or driver license with desired email address.
     */
    public interface KSUserFlag {

        /**
         * This indicates a user is none i.e. not resident and property manager
         */
        int NONE = 0;

        /**
         * This indicates a user is resident but not property manager
         */
        int RESIDENT = 1;

        /**
         * This indicates a user is property manager but not resident
         */
        int PROPERTY_MANAGER = 2;

        /**
         * This indicates a user is both resident and property manager
         */
        int BOTH = 3;

        /**
         * This indicates a user is property lease holder
         */
        int PROPERTY_LEASE_HOLDER = 4;

        /**
         * This indicates a visitor
         */
        int VISITOR = 8;
    }

    /**
     * This constants class defines different types of operations for user preference related APIs.
     */
    public interface KSUserPreferenceOperationType {

        /**
         * Un-Setting from user preference or removing from user preference
         */
        int UN_FAVORITE = 1;

        /**
         * Setting as a user preference or making a user preference
         */
        int FAVORITE = 2;
    }

    /**
     * Enum class to represent the HTTPS Request Method Type for a network request.
     */
    public enum MethodType {
        /**
         * Declaration order fixes ordinal() and the order of values(), so add new methods at the
         * end if anything stores or compares ordinals.
         */
        GET,
        POST,
        PUT,
        DELETE
    }
}
