/*
 * Turns a numeric request result code into four pieces of user-facing text: a message, a help
 * link, advice and a status title. Each method treats 200–299 as success, then checks a fixed set
 * of explicit codes, and only for other codes falls back to the 1000–2999 lock-vendor range and
 * then a generic default. The four switches cover the same codes, so adding or changing a code
 * means editing every method in step. shouldSetup only splits code 474, and requestType only
 * changes the advice for 477; elsewhere it is just logged.
 */
package com.norvevik.mobileaccesscore;

/**
 * User-facing texts for request result codes.
 */
class ErrorMessages {

    /**
     * Returns null for success, otherwise the message text. Explicit cases are matched before the
     * range check in default, so 1567 (inside 1000–2999) gets the facility-manager text, 1500 gets
     * the lock text, and 404 gets the generic support text.
     */
    static String errorMessage(int intCode, String requestType, Boolean shouldSetup) {
        OpenpathLogging.d("getRequestErrorMessage is triggered [intCode] = " + intCode + " [requestType] = " + requestType);
        String result = null;

        // Half-open range: 200 and 299 count as success, 300 does not.
        if (intCode >= 200 && intCode < 300) {
            // Successful
            result = null;
        } else {
            switch (intCode) {
                // -1 is not an HTTP status; here it stands for the offline or no-connectivity case
                // described by the text.
                case -1:
                    result = "System is offline or device’s Bluetooth/Internet is unavailable.";
                    break;
                case 474:
                    // shouldSetup is a boxed Boolean, so it is null-checked before unboxing; null
                    // behaves like false and gives the setup-in-progress text.
                    if (shouldSetup != null && shouldSetup) {
                        result = "Account already in use on another device.";
                    } else {
                        result = "App setup in progress.";
                    }
                    break;
                case 476:
                    result = "This entry is disabled by the facility manager.";
                    break;
                case 477:
                    result = "Unlocking not allowed using this method.";
                    break;
                // 479 and 480 fall through to one shared message.
                case 479:
                case 480:
                    result = "Your device may be too far from the entry.";
                    break;
                case 491:
                    result = "Lockdown is in effect.";
                    break;
                case 490:
                    result = "This entry has an access schedule restriction.";
                    break;
                case 492:
                    result = "This method is not allowed at this time.";
                    break;
                // 1567 must stay an explicit case; otherwise it would land in the 1000–2999 range
                // branch below.
                case 1567:
                    result = "Try again or notify your facility manager.";
                    break;
                case 486:
                    result = "Anti-passback restriction in effect.";
                    break;
                case 487:
                    result = "This feature is disabled on this entry.";
                    break;
                case 494:
                    result = "Occupancy threshold for this space exceeded.";
                    break;
                default:
                    // The range is 1000 inclusive to 3000 exclusive, reached only by codes that no
                    // explicit case matched.
                    if (intCode >= 1000 && intCode < 3000) {
                        // SCHLAGE errors
                        result = "Failed connecting to or unlocking the Schlage lock.";
                    } else {
                        result = "Try again or notify support.";
                    }
            }
        }
        return result;
    }

    /**
     * Help article URL for a result code, or null on success.
     */
    static String errorHelpUrl(int intCode, String requestType, Boolean shouldSetup) {
        // Uses the same branching as errorMessage, so each code's help link lines up with its
        // message. 474 again splits on shouldSetup, and 479 and 480 share one link.
        String result = null;

        if (intCode >= 200 && intCode < 300) {
            // Successful
            result = null;
        } else {
            switch (intCode) {
                case -1:
                    result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#1timeout";
                    break;
                case 474:
                    if (shouldSetup != null && shouldSetup) {
                        result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#474b";
                    } else {
                        result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#474a";
                    }
                    break;
                case 476:
                    result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#476";
                    break;
                case 477:
                    result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#477";
                    break;
                case 479:
                case 480:
                    result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#479";
                    break;
                case 491:
                    result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#491";
                    break;
                case 490:
                    result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#490";
                    break;
                case 492:
                    result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#492";
                    break;
                case 1567:
                    result = "https://help.vendor.example/mobile-app-error-codes-HkEfaA3IO#1567";
                    break;
                case 486:
                    result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#486";
                    break;
                case 487:
                    result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#487";
                    break;
                case 494:
                    result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#494";
                    break;
                default:
                    if (intCode >= 1000 && intCode < 3000) {
                        // SCHLAGE errors
                        result = "https://help.vendor.example/mobile-app-error-codes-HkEfaA3IO#1000-2000";
                    } else {
                        result = "https://help.vendor.example/en_us/mobile-app-error-codes-HkEfaA3IO#other";
                    }
            }
        }
        return result;
    }

    /**
     * Advice for the displayed error message.
     */
    static String errorAdvice(int intCode, String requestType, Boolean shouldSetup) {
        // Returns null for success, otherwise a suggested next step. This is the only method whose
        // text depends on requestType.
        String result = null;

        if (intCode >= 200 && intCode < 300) {
            // Successful
            result = null;
        } else {
            switch (intCode) {
                case -1:
                    result = "View article on how to fix.";
                    break;
                case 474:
                    if (shouldSetup != null && shouldSetup) {
                        result = "Log out of the app and log back in.";
                    } else {
                        result = "Please wait a few minutes for setup to complete.";
                    }
                    break;
                case 476:
                    result = "Ask your facility manager to change the configuration.";
                    break;
                case 477:
                    // Calling equals on the literal is null-safe. A null or any other requestType
                    // gets the longer advice, which also suggests unlocking from the app. For
                    // example, "override" yields only the Wave to Unlock hint.
                    if ("override".equals(requestType)) {
                        result = "Restart Bluetooth, then try Wave to Unlock.";
                    } else {
                        result = "Restart Bluetooth, then try Wave to Unlock or unlocking from the app.";
                    }
                    break;
                case 479:
                case 480:
                    result = "If by the door: Restart Bluetooth, then try Wave to Unlock or unlocking from the app. If remote: Request permission to unlock the door remotely.";
                    break;
                case 491:
                    result = "Revert lockdown plan or request override permissions.";
                    break;
                case 490:
                    result = "Request changes to the entry schedule.";
                    break;
                case 492:
                    result = "Request changes to your access schedule.";
                    break;
                case 1567:
                    result = "Refresh your entries list and try again. Tap “Ask for Help” if this still doesn't work.";
                    break;
                case 486:
                    result = "Leave this zone before reentering or ask your facility manager to reset your settings.";
                    break;
                case 487:
                    result = "View article on how to fix.";
                    break;
                case 494:
                    result = "Please wait until a few people leave, so that you can enter.";
                    break;
                default:
                    if (intCode >= 1000 && intCode < 3000) {
                        // SCHLAGE errors
                        result = "Restart Bluetooth. If error persists, tap “Ask for Help.”";
                    } else {
                        result = "Tap “Ask for Help” if this still doesn't work.";
                    }
            }
        }
        return result;
    }

    /**
     * Unlike the other three methods, this never returns null: success yields "Success" and any
     * unmatched code keeps the generic title. 474 is "Access Denied" whatever shouldSetup is,
     * because this method has no such parameter.
     */
    static String statusTitle(int intCode) {
        String result = "Oops! Error Occurred";
        if (intCode >= 200 && intCode < 300) {
            result = "Success";
        } else {
            switch (intCode) {
                case -1:
                    result = "System Offline";
                    break;
                case 491:
                // Nine codes share one title, and the order of case labels has no effect.
                case 490:
                case 492:
                case 476:
                case 486:
                case 474:
                case 477:
                case 1567:
                case 494:
                    result = "Access Denied";
                    break;
                case 479:
                case 480:
                    result = "Remote Unlock Denied";
                    break;
                case 487:
                    result = "Missing Configuration";
                    break;
                default:
                    // Same 1000–2999 range as the other methods. 1567 is listed above, so it gets
                    // "Access Denied" rather than "Device Error".
                    if (intCode >= 1000 && intCode < 3000) {
                        // SCHLAGE errors
                        result = "Device Error";
                    } else {
                        result = "Oops! Error Occurred";
                    }
            }
        }
        return result;
    }
}
