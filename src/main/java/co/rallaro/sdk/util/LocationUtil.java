/*
 * Checks whether the device's location settings meet the SDK's needs and reports the outcome
 * through listener callbacks. Both methods ask the Play services settings client asynchronously
 * and return at once, so results arrive later on the listeners. The first variant can also open
 * the system dialog that lets the user change settings, and that outcome goes to the calling
 * activity under the given request code. The second variant only reports whether location is
 * usable and never prompts the user.
 */
package co.rallaro.sdk.util;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import com.google.android.gms.tasks.OnSuccessListener;

import timber.log.Timber;

public class LocationUtil implements MarketAwareLocationUtil {

    @Override
    public void checkLocationSettings(Activity context,
                                      final LocationSettingsResponseListener listener,
                                      final int requestCode) {

        // Interval is one hour (3,600,000 ms) and fastest interval one minute (60,000 ms). These
        // values only describe the request whose settings are checked; no location updates are
        // started here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(3600000);
        locationRequest.setFastestInterval(60000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());
        // Passing the activity scopes the listener to it, so Play services drops the listener when
        // the activity stops and a late result does not call back into a stopped screen.
        task.addOnSuccessListener(context, (OnSuccessListener<LocationSettingsResponse>) locationSettingsResponse -> listener.onSuccess());

        task.addOnFailureListener(context, e -> {
            Timber.d("Location Services require user setting change");
            // Only two status codes are handled. Any other failure code, or a dialog that fails to
            // launch, produces no listener call at all.
            switch (((ApiException) e).getStatusCode()) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    Timber.d("Prompting user for Location Services setting change");
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The user's choice comes back through the activity's onActivityResult
                        // with requestCode, not through the listener.
                        resolvable.startResolutionForResult(context, requestCode);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Timber.e(new Exception(sendEx), "Could not start resolution dialog");
                    }
                    break;

                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Location settings are not satisfied. However, we have no way
                    // to fix the settings so we won't show the dialog.
                    listener.onFailureChangeUnavailable();
                    break;
            }
        });
    }

    @Override
    public void checkLocationSettings(final Activity context,
                                      final LocationSettingsRequestListener listener) {

        // No location request is added; the check carries only the always-show and BLE-needed
        // flags, and the returned states decide usability.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .setAlwaysShow(true)
                .setNeedBle(true);

        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());

        task.addOnCompleteListener(completedTask -> {
            try {
                // getResult rethrows a failed task's ApiException, so every settings failure,
                // resolvable or not, lands in the catch and reports unusable without prompting.
                LocationSettingsResponse response = completedTask.getResult(ApiException.class);
                boolean isUsable = response.getLocationSettingsStates().isLocationUsable();
                if (!isUsable) {
                    listener.onLocationUnusable();
                } else {
                    listener.onLocationUsable();
                }
            } catch (ApiException exception) {
                listener.onLocationUnusable();
            }
        });
    }
}
