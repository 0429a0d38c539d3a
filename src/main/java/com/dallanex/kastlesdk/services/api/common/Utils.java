package com.dallanex.kastlesdk.services.api.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.pkoc.KSPKOCCredentialsManager;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.KSDigitalSignatureDetails;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.request.KSReportOfflineAccessData;
import com.dallanex.kastlesdk.services.api.model.response.KSCommonResponse;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the service APIs. Several of them read
 * DallanexManager.getInstance().getAppContext() rather than taking a context argument.
 */
public class Utils {

    private static final String logTag = Utils.class.getName();

    /**
     * This method is used to check whether wifi connectivity is present or not
     *
     * @param context instance of context
     * @return boolean value to represent true if wifi connection there else false
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConnected = false;
        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkCapabilities networkCapabilities;
            // Keeps scanning after a match. The result is true if any network has the Wi-Fi
            // transport and the internet capability, and false if there is none or the
            // ConnectivityManager is null.
            for (Network network : networks) {
                networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    isWifiConnected = true;
                }
            }
        }
        return isWifiConnected;
    }

    /**
     * This method is used to check whether cellular connectivity is present or not
     *
     * @param context instance of context
     * @return boolean value to represent true if mobile data connection there else false
     */
    public static boolean isCellularConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isCellularConnected = false;
        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkCapabilities networkCapabilities;
            // Same scan as isWifiConnected, but for the cellular transport.
            for (Network network : networks) {
                networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    isCellularConnected = true;
                }
            }
        }
        return isCellularConnected;
    }

    /**
     * Method to check network status.
     *
     * @return true if network available else false
     */
    public static boolean isNetworkConnected() {

        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) DallanexManager.getInstance().getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the active network. A null result means there is no default network, which
        // is reported as not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            isConnected = true;
        }

        return isConnected;
    }

    /**
     * This method is used to create the PKOC key if it does not exist yet.
     *
     * @return true if a new key was created, else false
     */
    public static boolean createPkocKeyIfAbsent() {
        boolean result = false;
        try {
            // A new key is created only when none exists. False is returned when a key already
            // exists, when creation reports failure, or when an exception is thrown, so the return
            // value does not tell these cases apart.
            if (!KSPKOCCredentialsManager.getInstance().hasKeyPair()) {
                KSLogger.i(null, logTag, "PKOC Key does not exists, so create a new key");
                result = KSPKOCCredentialsManager.getInstance().createKey();
            }
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }
        return result;
    }

    /**
     * Method to get the current app version name.
     *
     * @return app version name
     */
    public static String getAppVersionName() {
        String appVersion;
        Context context = DallanexManager.getInstance().getAppContext();
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            KSLogger.e(null, logTag, e.getMessage());
            // An empty string rather than null is returned when the package cannot be found.
            appVersion = "";
        }

        return appVersion;
    }

    /**
     * This method is used to format the current date in the yyyy-MM-dd format.
     *
     * @return current date represented in string format as yyyy-MM-dd
     */
    public static String getCurrentDate() {
        String date = "";
        // The date is formatted in the device's default time zone, so it is the local calendar
        // date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        date = simpleDateFormat.format(new Date());

        return date;
    }

    /**
     * This method is used to fetch the digital signature details from the PKOC credentials manager
     *
     * @return KSDigitalSignatureDetails object, or null if it could not be fetched
     */
    public static KSDigitalSignatureDetails getDigitalSignatureDetails() {
        KSDigitalSignatureDetails signatureDetails = null;
        try {
            // Any exception is logged and swallowed, so callers must handle a null result.
            signatureDetails = KSPKOCCredentialsManager.getInstance().getDigitalSignatureDetails();
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }
        return signatureDetails;
    }

    /**
     * This method is used to fetch the PKOC credentials from the PKOC credentials manager
     *
     * @return pkoc credentials, or null if they could not be fetched
     */
    public static String getPkocCredentials() {
        String pkocCredentials = null;
        try {
            // Any exception is logged and swallowed, so callers must handle a null result.
            pkocCredentials = KSPKOCCredentialsManager.getInstance().getPkocCredentials();
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }
        return pkocCredentials;
    }

    /**
     * Method to get the security token from app preference.
     *
     * @return security token if exist else empty string
     */
    public static String getSecurityToken() {
        String securityToken = "";
        // The result is an empty string unless the stored token is non-empty.
        if (!KSAppPreference.getSecurityToken().equals("")) {
            securityToken = KSAppPreference.getSecurityToken();
        }

        return securityToken;
    }

    /**
     * This method is used to determine the user type from preference and return it as an integer value
     *
     * @return integer value to represent the user type, or none if the stored value is not a number
     */
    public static int getUserType() {
        String userType = KSAppPreference.getUserType();
        int type;
        try {
            // Round-trips with setUserType. For example, setUserType(3) stores "3" and this
            // returns 3. A null, empty or non-numeric stored value makes parseInt throw
            // NumberFormatException, which falls back to NONE (0).
            type = Integer.parseInt(userType);
        } catch (NumberFormatException e) {
            KSLogger.exception(null, logTag, e);
            type = KSServiceConstants.KSUserType.NONE;
        }
        return type;
    }

    /**
     * This method is used to store the user type in preference
     *
     * @param userType integer value representing the user type
     */
    public static void setUserType(int userType) {
        KSAppPreference.setUserType(Integer.toString(userType));
    }

    /**
     * Method to check whether the OS version, SDK version or app version has changed from the stored ones.
     *
     * @return true if any of the versions has been changed else false
     */
    public static boolean hasVersionChanged() {

        String appVersion = KSAppPreference.getAppVersion();
        String osVersion = KSAppPreference.getDeviceOsVersion();
        String sdkVersion = KSAppPreference.getSDKVersion();

        // Any difference makes this true, and the checks stop at the first mismatch.
        // equalsIgnoreCase returns false for a null stored value, so a missing stored version also
        // counts as changed. The SDK version is compared against the literal here, so changing
        // that literal makes this report a change on the next call.
        return !Build.VERSION.RELEASE.equalsIgnoreCase(osVersion) ||
                !"3.3.0".equalsIgnoreCase(sdkVersion) ||
                !KSBLEUtil.getAppVersionName(DallanexManager.getInstance().getAppContext()).equalsIgnoreCase(appVersion);
    }

    /**
     * This method is used to check the PKOC key state through the PKOC credentials manager.
     *
     * @return the result of the credentials manager, or false if the check failed
     */
    public static boolean isPkocKeyReady() {
        boolean isCreated = false;
        try {
            // An exception is reported as false, the same as a key that is not ready.
            isCreated = KSPKOCCredentialsManager.getInstance().hasKeyPair();
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }
        return isCreated;
    }

    /**
     * This method is used to compare the error code and sets to ksError object of the dallanex sdk
     *
     * @param error    error object of the dallanex sdk which needs to be set/changed inside this method if error code match
     * @param errorCode error code
     */
    public static void applyErrorCode(KSError error, Integer errorCode) {
        // Only the four listed codes rewrite the error's code. A null or unlisted errorCode leaves
        // the error untouched, and the description is never changed here.
        if (errorCode != null) {
            if (errorCode == 60131) {
                error.setCode(9010);
            } else if (errorCode == 60129) {
                error.setCode(9012);
            } else if (errorCode == 60108) {
                error.setCode(9011);
            } else if (errorCode == 60142) {
                error.setCode(9005);
            }
        }
    }

    /**
     * Using this method you can build custom defined error of Dallanex sdk
     *
     * @param errorCode        error code you want to build on
     * @param errorDescription error description
     * @return KSError dallanex error object which have both error code and error description
     */
    public static KSError createError(int errorCode, String errorDescription) {
        KSError error = new KSError();
        error.setCode(errorCode);
        error.setDescription(errorDescription);
        return error;
    }

    /**
     * Using this method built-in Dallanex error can be build from error code
     *
     * @param errorCode error code you want to build on
     * @return KSError dallanex error object which have both error code and error description
     */
    public static KSError buildErrorFromCode(int errorCode) {
        KSError error = new KSError();
        // Any unlisted code returns a KSError whose code and description were never set.
        switch (errorCode) {
            case 9000:
                error.setCode(9000);
                error.setDescription("No internet connection, please check your connection and try again.");
                break;
            case 9001:
                error.setCode(9001);
                error.setDescription("An error occurred, please try again.");
                break;
            case 9002:
                error.setCode(9002);
                error.setDescription("Response invalid.");
                break;
            case 9003:
                error.setCode(9003);
                error.setDescription("Authentication failed.");
                break;
            case 9004:
                error.setCode(9004);
                error.setDescription("Incorrect Request Parameters.");
                break;
            case 9009:
                error.setCode(9009);
                error.setDescription("Token Expired.");
                break;
            case 9013:
                error.setCode(9013);
                error.setDescription("Not a registered user.");
                break;
        }
        return error;
    }

    /**
     * This method is used to check validity of phone number for SDK APIs. This method checks for a special test case too.
     * If phone number is being tested with test case (+1-555-555-5555), then it will handle accordingly.
     * For normal usage if method calls PhoneNumber util's method to check phone number validity.
     *
     * @param phoneNumber phone number
     * @param countryCode country code of the phone number.
     * @return boolean value to represent the validity status(valid or not) of the phone number.
     */
    public static boolean isValidPhoneNumber(String phoneNumber, String countryCode) {
        boolean isValid = false;
        PhoneNumber asYouTypeFormatter;
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();

        // This exact test number, with exactly "+1", is accepted without calling the phone number
        // library. Any other formatting of it goes through normal validation.
        if (phoneNumber.equals("555-555-5555") && countryCode.equals("+1")) {
            isValid = true;
        } else if ((!TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(countryCode)) && (TextUtils.isEmpty(phoneNumber) || !TextUtils.isEmpty(countryCode))) {
            try {
                // The country code is parsed as an int. Both "+1" and "1" give 1, which is then
                // turned into a region code for parsing.
                asYouTypeFormatter = instance.parse(phoneNumber, instance.getRegionCodeForCountryCode(Integer.parseInt(countryCode)));
                KSLogger.d(null, logTag, "Phone Number: " + asYouTypeFormatter);
                isValid = instance.isValidNumber(asYouTypeFormatter);

            } catch (NumberParseException e) {
                // Every parse or lookup failure leaves the result false.
                KSLogger.exception(null, logTag, e);
            } catch (Exception e) {
                KSLogger.exception(null, logTag, e);
            }
        }
        return isValid;
    }

    /**
     * Method to check the email id valid or not.
     *
     * @param email Email Address
     * @return true if provided email address is valid else false
     */
    public static boolean isValidEmail(String email) {
        // A null or empty email returns false before the pattern is applied.
        return !(TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Stores the given card details in the database on a background thread
     *
     * @param cards       a list of cards containing details of credential for a user
     */
    public static void saveCardDetails(List<KSCardDetailsNetworkData> cards) {
        // Each call starts a new thread. The database is opened and closed inside it, and nothing
        // is written when the app context is null. The caller is not told when the write finishes.
        Thread deleteAndInsertCard = new Thread(new Runnable() {
            @Override
            public void run() {
                if (DallanexManager.getInstance().getAppContext() != null) {
                    KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
                    KSDatabaseUtil.insertCardDetails(database, cards);
                    KSDatabaseUtil.closeDatabase(database);
                }
            }
        });
        deleteAndInsertCard.start();
    }

    /**
     * Stores the given card detail in the database on a background thread
     */
    public static void saveCardDetail(KSCardDetailsNetworkData card) {
        Thread insertCard = new Thread(new Runnable() {
            @Override
            public void run() {
                if (DallanexManager.getInstance().getAppContext() != null) {
                    KSAppDatabase appDatabase = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
                    // The insert is skipped when no database instance is returned.
                    if (appDatabase != null) {
                        KSDatabaseUtil.insertCardDetail(appDatabase, card);
                    }
                    KSDatabaseUtil.closeDatabase(appDatabase);
                }
            }
        });
        insertCard.start();
    }

    /**
     * Reports an offline access through the internal service manager and logs the result
     *
     * @param data This contains parameters needed to form a report offline access request
     */
    public static void reportOfflineAccess(KSReportOfflineAccessData data) {
        // Fire and forget: the outcome is only logged. Responses that are not a KSCommonResponse
        // are ignored. data.getReader() must be non-null when the callback runs, because both log
        // paths read its reader id.
        DallanexManager.getInstance().fetchInternalServiceManagerInteractor().reportOfflineAccess(data, new KSServiceCallback() {
            @Override
            public void onResponse(KSServiceResponse serviceResponse) {
                if (serviceResponse instanceof KSCommonResponse) {
                    KSCommonResponse response = (KSCommonResponse) serviceResponse;
                    if (response.getError() == null) {
                        KSLogger.i(null, logTag, "Report Offline Access for the lock executed successfully. - " + data.getReader().getReaderId());
                    } else {
                        KSLogger.i(null, logTag, "Report Offline Access for the lock failed. " + response.getError().getDescription() + " - " + data.getReader().getReaderId());
                    }
                }
            }
        });
    }
}
