/*
 * Fetches one device location through the Google Play fused location client and passes it to the
 * callback given at construction. requestLastLocation asks for the cached last location; when none
 * exists it starts periodic updates, and the first update result calls requestLastLocation again
 * and then stops the updates. The updatesRequested flag links the two paths, so updates are
 * removed only after they were started.
 */
package com.dallanex.kastlesdk.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;

import com.google.android.gms.tasks.OnSuccessListener;

public class KSLocationManager {
    private final String tag = KSLocationManager.class.getCanonicalName();
    private KSLocationCallback callback;
    private FusedLocationProviderClient fusedClient;
    /**
     * Set after updates are requested from the null-last-location branch; removeLocationUpdates
     * does nothing while it is false.
     */
    private boolean updatesRequested;

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if(locationResult != null){
                // Re-reads the last location rather than taking a fix from locationResult, then
                // stops the updates so the request ends after its first result.
                requestLastLocation();
                removeLocationUpdates();
            }
        }
    };

    public KSLocationManager(KSLocationCallback callback){
        this.callback = callback;
    }

    /**
     * Builds the client once from the SDK's application context; later calls keep the existing
     * client.
     */
    public void initClient(){
        if(fusedClient == null) {
            Context context = DallanexManager.getInstance().getAppContext();
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
        }
    }

    public void removeLocationUpdates(){
        if(updatesRequested){
            if(fusedClient != null){
                fusedClient.removeLocationUpdates(locationCallback);
                updatesRequested = false;
            }
        }
    }

    public void requestLastLocation(){
        initClient();
        if(fusedClient != null){
            try{
                fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if(location != null){
                            callback.onLocationUpdate(location);
                        }
                        else{
                            // No cached fix is available, so updates are started; their first
                            // result re-enters requestLastLocation through locationCallback.
                            requestLocationUpdates();
                            updatesRequested = true;
                        }
                    }
                });
            }catch (SecurityException e){
                KSLogger.exception(null, tag, e);
            }
        }
    }

    private void requestLocationUpdates(){
        LocationRequest request = LocationRequest.create();
        // Asks for updates every 1000 ms, accepting them as often as every 500 ms; they are
        // delivered on the main thread's looper.
        request.setInterval(1000);
        request.setFastestInterval(500);
        request.setPriority(100);

        try {
            fusedClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            KSLogger.exception(null, tag, e);
        }
    }
}
