package com.dallanex.kastlesdk.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.a_2;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;

import fused.LocationResultCallback;
import fused.LocationClientProvider;

import tasks.SuccessListener;

public class KSLocationManager {
    private final String tag = KSLocationManager.class.getCanonicalName();
    private KSLocationCallback callback;
    private a_2 fusedClient;
    private boolean updatesRequested;

    /**
     * Fires only while updates are requested. The first non-null result runs the last-location
     * query again and then stops the updates, so updates act as a one-shot fallback.
     */
    private LocationResultCallback locationCallback = new LocationResultCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if(locationResult != null){
                requestLastLocation();
                removeLocationUpdates();
            }
        }
    };

    public KSLocationManager(KSLocationCallback callback){
        this.callback = callback;
    }

    /**
     * Built once from the application context and reused; later calls do nothing.
     */
    public void initClient(){
        if(fusedClient == null) {
            Context context = DallanexManager.getInstance().getAppContext();
            fusedClient = LocationClientProvider.getClient(context);
        }
    }

    public void removeLocationUpdates(){
        if(updatesRequested){
            if(fusedClient != null){
                fusedClient.u(locationCallback);
                updatesRequested = false;
            }
        }
    }

    /**
     * Creates the client on demand. A non-null location goes straight to the callback. A null one
     * starts updates, and their first result calls back into this method.
     */
    public void requestLastLocation(){
        initClient();
        if(fusedClient != null){
            try{
                fusedClient.t().i(new SuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if(location != null){
                            callback.onLocationUpdate(location);
                        }
                        else{
                            requestLocationUpdates();
                            // Marks that removeLocationUpdates has something to undo. Without it,
                            // that method returns without unregistering the callback.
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
        LocationRequest request = LocationRequest.l();
        request.v(1000);
        request.t(500);
        request.w(100);

        try {
            fusedClient.v(request, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            KSLogger.exception(null, tag, e);
        }
    }
}
