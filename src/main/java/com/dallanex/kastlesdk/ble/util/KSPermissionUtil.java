/*
 * Works out which Android runtime permissions the SDK needs on the running platform version,
 * checks them through ContextCompat, and reports them to callers. A static initializer picks
 * requiredPermissions once when the class loads. requestPermissions, areAllPermissionsGranted,
 * getNotGrantedPermissions and getPermissionStatus all walk that same array, so the set they
 * request, check and report is the same. The narrower checks test a single permission or the fixed
 * location pair. getNotGrantedPermissions turns each missing permission into a KSPermission that
 * carries localized texts and a mandatory flag, chosen by permission and platform version.
 */
package com.dallanex.kastlesdk.ble.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.permission.KSPermission;

import java.util.ArrayList;

public class KSPermissionUtil {
    /**
     * Fine and coarse location. Below API 31 this pair is the BLE check, and
     * getNotGrantedPermissions uses it to classify permissions. Background location is kept out of
     * it so that it reaches its own branch there.
     */
    private static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Assigned only in the static initializer. Its order sets the request order and the order of
     * entries in the lists and strings built below.
     */
    private static String[] requiredPermissions;

    // The set of required permissions depends on the platform version.
    static {
        // Below API 29 the set is the location pair plus READ_PHONE_STATE, three entries in all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requiredPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // API 29 and 30 add background location and activity recognition, five entries in all.
            requiredPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACTIVITY_RECOGNITION
            };
        } else {
            // From API 31 the two Bluetooth runtime permissions come first, seven entries in all.
            requiredPermissions = new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACTIVITY_RECOGNITION
            };
        }
    }

    /**
     * Unlike the other checks this one has no null guard, so callers must pass a non-null context.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false for a null context without calling ContextCompat.
     */
    public static boolean isActivityRecognitionPermissionGranted(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 31 both location permissions must be granted. From API 31 scan and connect must be
     * granted, and location is not checked. A null context skips every check and yields true.
     */
    public static boolean areBLEPermissionsGranted(Context context) {
        if (context != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                for (String ble_permission : locationPermissions) {
                    if (ContextCompat.checkSelfPermission(context, ble_permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            } else {
                if (!isBluetoothScanGranted(context) || !isBluetoothConnectGranted(context)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isBluetoothConnectGranted(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBluetoothScanGranted(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first denied entry of requiredPermissions. A null context yields true without
     * checking anything. For example, on API 30 with only activity recognition denied, the loop
     * returns false at the fifth entry.
     */
    public static boolean areAllPermissionsGranted(Context context) {
        if (context != null && requiredPermissions != null) {
            for (String permission : requiredPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isBackgroundLocationPermissionGranted(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requires both fine and coarse location. As in areAllPermissionsGranted, a null context
     * yields true.
     */
    public static boolean hasLocationPermission(Context context) {
        if (context != null && locationPermissions != null) {
            for (String permission : locationPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the whole version-specific set in one call. The result comes back through the
     * activity's permission-result callback with the given requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, requiredPermissions, requestCode);
    }

    private static boolean isActivityRecognition(String permission) {
        return Manifest.permission.ACTIVITY_RECOGNITION.equals(permission);
    }

    private static boolean isBluetoothScan(String permission) {
        return Manifest.permission.BLUETOOTH_SCAN.equals(permission);
    }

    /**
     * Matches only against the fine/coarse pair, so background location returns false here.
     */
    private static boolean isLocationPermission(String permission) {
        for (String locationPermission : locationPermissions) {
            if (locationPermission.equals(permission))
                return true;
        }
        return false;
    }

    /**
     * Builds one KSPermission for each denied entry, in requiredPermissions order, each with
     * denied status. The list is empty for a null context or when everything is granted. The chain
     * of tests below picks the texts and the mandatory flag.
     */
    public static ArrayList<KSPermission> getNotGrantedPermissions(Context context) {
        ArrayList<KSPermission> missingPermissions = new ArrayList<>();
        if (context != null) {
            for (String permission : requiredPermissions) {
                if (!isPermissionGranted(context, permission)) {

                    KSPermission permissionObj = new KSPermission();
                    permissionObj.setPermission(permission);
                    permissionObj.setStatus(PackageManager.PERMISSION_DENIED);

                    // Phone state is reported as optional on every version.
                    if (isReadPhoneState(permission)) {
                        permissionObj.setDescription(context.getString(R.string.error_message_rational_read_phone_state_permission));
                        permissionObj.setRationalMessage(context.getString(R.string.error_message_rational_read_phone_state_permission));
                        permissionObj.setDisclosureMessage(context.getString(R.string.error_message_disclosure_read_phone_state_permission));
                        permissionObj.setMandatoryPermission(false);
                    } else if (isBluetoothScan(permission) || isBluetoothConnect(permission)) {
                        permissionObj.setDescription(context.getString(R.string.error_message_rational_bluetooth_scan_permission));
                        permissionObj.setRationalMessage(context.getString(R.string.error_message_rational_bluetooth_scan_permission));
                        permissionObj.setDisclosureMessage(context.getString(R.string.error_message_disclosure_bluetooth_scan_permission));
                        permissionObj.setMandatoryPermission(true);
                    } else if (isLocationPermission(permission)) {
                        // Three text variants: below API 29, API 29 and 30, and API 31 and up.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            permissionObj.setDescription(context.getString(R.string.error_message_rational_location_permission_below_q));
                            permissionObj.setRationalMessage(context.getString(R.string.error_message_rational_location_permission_below_q));
                            permissionObj.setDisclosureMessage(context.getString(R.string.error_message_disclosure_location_permission_below_q));
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            permissionObj.setDescription(context.getString(R.string.error_message_rational_location_permission_q_and_above_q));
                            permissionObj.setRationalMessage(context.getString(R.string.error_message_rational_location_permission_q_and_above_q));
                            permissionObj.setDisclosureMessage(context.getString(R.string.error_message_disclosure_location_permission_q_and_above_q));
                        } else {
                            permissionObj.setDescription(context.getString(R.string.error_message_rational_location_permission_above_r));
                            permissionObj.setRationalMessage(context.getString(R.string.error_message_rational_location_permission_above_r));
                            permissionObj.setDisclosureMessage(context.getString(R.string.error_message_disclosure_location_permission_above_r));
                        }

                        // Location is mandatory only below API 31. This matches
                        // areBLEPermissionsGranted, which checks location only on those versions.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            permissionObj.setMandatoryPermission(true);
                        } else {
                            permissionObj.setMandatoryPermission(false);
                        }
                    } else if (isBackgroundLocation(permission)) {
                        // Background location is only in the set from API 29, so this branch sees
                        // API 29 with its own texts, API 30, or API 31 and up.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            permissionObj.setDescription(context.getString(R.string.error_message_rational_access_background_location_permission_android_q));
                            permissionObj.setRationalMessage(context.getString(R.string.error_message_rational_access_background_location_permission_android_q));
                            permissionObj.setDisclosureMessage(context.getString(R.string.error_message_disclosure_access_background_location_permission_android_q));
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            permissionObj.setDescription(context.getString(R.string.error_message_rational_access_background_location_permission_android_above_q));
                            permissionObj.setRationalMessage(context.getString(R.string.error_message_rational_access_background_location_permission_android_above_q));
                            permissionObj.setDisclosureMessage(context.getString(R.string.error_message_disclosure_access_background_location_permission_android_above_q));
                        } else {
                            permissionObj.setDescription(context.getString(R.string.error_message_rational_access_background_location_permission_android_above_r));
                            permissionObj.setRationalMessage(context.getString(R.string.error_message_rational_access_background_location_permission_android_above_r));
                            permissionObj.setDisclosureMessage(context.getString(R.string.error_message_disclosure_access_background_location_permission_android_above_r));
                        }
                        permissionObj.setMandatoryPermission(false);

                        // The app-settings flag is set only from API 30. Example: on API 31 with
                        // fine and background location denied, the list has two non-mandatory
                        // entries, and only the background one carries this flag.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            permissionObj.setIsAppSettingsPermission(true);
                        }
                    } else if (isActivityRecognition(permission)) {
                        permissionObj.setDescription(context.getString(R.string.error_message_rational_activity_recognition_permission));
                        permissionObj.setRationalMessage(context.getString(R.string.error_message_rational_activity_recognition_permission));
                        permissionObj.setDisclosureMessage(context.getString(R.string.error_message_disclosure_activity_recognition_permission));
                        // Activity recognition is mandatory. It is only in the set from API 29.
                        permissionObj.setMandatoryPermission(true);
                    }
                    // A denied permission that matched no branch would still be added with only
                    // permission and status set. With the three sets above, every entry matches a
                    // branch.
                    missingPermissions.add(permissionObj);
                }
            }
        }
        return missingPermissions;
    }

    private static boolean isReadPhoneState(String permission) {
        return Manifest.permission.READ_PHONE_STATE.equals(permission);
    }

    private static boolean isBluetoothConnect(String permission) {
        return Manifest.permission.BLUETOOTH_CONNECT.equals(permission);
    }

    private static boolean isBackgroundLocation(String permission) {
        return Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission);
    }

    /**
     * Takes its context from DallanexManager rather than a parameter, and returns an empty string
     * when that context is null.
     */
    public static String getPermissionStatus() {
        Context context = DallanexManager.getInstance().getAppContext();
        StringBuilder stringBuilder = new StringBuilder();
        if (context != null) {
            stringBuilder.append("PermissionStatus : ");
            // Counts entries so that the comma separator goes between entries but not after the
            // last. Example: with permissions A, B and C and only B denied, the result is
            // "PermissionStatus : A : GRANTED, B : NOT_GRANTED, C : GRANTED".
            int i = 0;
            for (String permission : requiredPermissions) {
                i++;
                stringBuilder.append(permission);
                if (isPermissionGranted(context, permission)) {
                    stringBuilder.append(" : GRANTED");
                } else {
                    stringBuilder.append(" : NOT_GRANTED");
                }
                if (i < requiredPermissions.length) {
                    stringBuilder.append(", ");
                }
            }
        }
        return stringBuilder.toString();
    }

}
