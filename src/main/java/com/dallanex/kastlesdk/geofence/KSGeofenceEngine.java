/*
 * Registers one circular geofence per building with the Play services GeofencingClient and removes
 * them again. Transitions are delivered as broadcasts to KSGeofenceTransitionReceiver through a
 * single PendingIntent. startMonitoring stores the building locations and ids, and addGeofences
 * builds the request from them. On success, onGeofenceAdded records the created flag and the
 * building ids in KSAppPreference, and after a removal onGeofenceRemoved resets that stored state.
 * The operationInProgress flag, written under lock, makes a new add or remove return at once while
 * another is pending. It is cleared on success, on failure and on each early exit.
 */
package com.dallanex.kastlesdk.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;


/**
 * Implementation of geofence service interface to start and stop geofence processing.
 *
 */
public class KSGeofenceEngine implements KSGeofenceListener{
       private static final String LOG_TAG = KSGeofenceEngine.class.getCanonicalName();
       private List<KSBuildingLocationNetworkData> buildingLocations;
       private List<Integer> buildingIds;
       /**
        * Radius in meters used when a building has no Android radius or a radius of 0.
        */
       private static int DEFAULT_RADIUS_METERS = 800;
       private boolean operationInProgress = false;
       private Object lock = new Object();

       private GeofencingClient geofencingClient;
       public KSGeofenceEngine() {

              // Creates the client at once when an app context exists. Otherwise the field stays
              // null, and the add and remove paths try to initialize again before use.
              initializeGeofence();

       }

       private void addGeofences() {

              if (operationInProgress) {
                     return;
              }
              synchronized (lock) {
                     operationInProgress = true;
              }

              // A null or empty location list gives an empty geofence list, which takes the else
              // branch below and only clears the flag.
              List<Geofence> validGeofences = buildGeofences(buildingLocations);
              try {
                     if ((validGeofences != null) && (validGeofences.size() > 0)) {
                            KSLogger.i(null, LOG_TAG, "Add Geofence to monitor");

                            if (geofencingClient == null) {
                                   initializeGeofence();
                            }

                            // With no client, or both GPS and network location off, the flag is
                            // cleared so a later call can try again.
                            if (geofencingClient == null || !isLocationEnabled()) {
                                   KSLogger.i(null, LOG_TAG, "location is off");
                                   synchronized (lock) {
                                          operationInProgress = false;
                                   }
                                   return;
                            }

                            // The listeners run later on a Play services callback, so the flag
                            // stays set after this method returns until the add succeeds or fails.
                            geofencingClient.addGeofences(buildGeofencingRequest(validGeofences), createGeofencePendingIntent())
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                           @Override
                                           public void onSuccess( Void task) {
                                                  KSLogger.i(null, LOG_TAG, "Geofence successfully added");
                                                  KSGeofenceEngine.this.onGeofenceAdded();
                                                  synchronized (lock) {
                                                         operationInProgress = false;
                                                  }

                                           }
                                    }).addOnFailureListener(new OnFailureListener() {
                                       @Override
                                       public void onFailure(Exception e) {
                                              KSLogger.e(null, LOG_TAG, "Error in adding Geofence: " + e.getLocalizedMessage());
                                              synchronized (lock) {
                                                     operationInProgress = false;
                                              }
                                       }
                            });
                     } else {
                            synchronized (lock) {
                                   operationInProgress = false;
                            }
                     }
              } catch (SecurityException e) {
                     // Adding geofences needs location permission. When it is missing the call
                     // throws SecurityException, and the flag is cleared so a later attempt can
                     // run.
                     synchronized (lock) {
                            operationInProgress = false;
                     }
                     KSLogger.e(null, LOG_TAG, "Security Exception in Geofence creation: " + e.getMessage());
              }
       }

       /**
        * Request code 0 and the same receiver intent are used every time, so the PendingIntent
        * built for removal matches the one used to add, and removeGeofences with it drops every
        * geofence registered that way. From API 31 (Android 12) a mutability flag is required, and
        * FLAG_MUTABLE lets Play services add the geofencing event extras to the intent.
        */
       public static PendingIntent createGeofencePendingIntent() {
              Intent intent = new Intent( DallanexManager.getInstance().getAppContext(), KSGeofenceTransitionReceiver.class);
              PendingIntent pIntent;

              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                     pIntent =  PendingIntent.getBroadcast(DallanexManager.getInstance().getAppContext(), 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
              } else {
                     pIntent =  PendingIntent.getBroadcast(DallanexManager.getInstance().getAppContext(), 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
              }
              return pIntent;
       }

       /**
        * Returns true if either the GPS or the network provider is on. An exception from either
        * provider check is swallowed and counts as off.
        */
       private boolean isLocationEnabled() {
              LocationManager lm = (LocationManager) DallanexManager.getInstance().getAppContext()
                      .getSystemService(Context.LOCATION_SERVICE);
              boolean gps_enabled = false;
              boolean network_enabled = false;
              try {
                     gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
              } catch (Exception ex) {
              }

              try {
                     network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
              } catch (Exception ex) {
              }
              return gps_enabled || network_enabled;
       }

       private void removeGeofences() {
              KSLogger.i(null, LOG_TAG, "Removing Geofence: ");

              // A removal requested while an add or another removal is pending returns here
              // without being queued.
              if (operationInProgress) {
                     return;
              }
              synchronized (lock) {
                     operationInProgress = true;
              }

              if (geofencingClient == null) {
                     initializeGeofence();
              }
              if (geofencingClient == null) {
                     synchronized (lock) {
                            operationInProgress = false;
                     }
                     return;
              }
              // Removing by PendingIntent clears every geofence added through it, whatever
              // building ids they used.
              geofencingClient.removeGeofences(createGeofencePendingIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
                     @Override
                     public void onSuccess(Void task) {
                            KSLogger.i(null, LOG_TAG, "Geofence successfully removed");
                            KSGeofenceEngine.this.onGeofenceRemoved();

                            synchronized (lock) {
                                   operationInProgress = false;
                            }
                     }
              }).addOnFailureListener(new OnFailureListener() {
                     @Override
                     public void onFailure( Exception e) {
                            KSLogger.e(null, LOG_TAG, "Error in removing Geofence: " + e.getLocalizedMessage());

                            synchronized (lock) {
                                   operationInProgress = false;
                            }
                     }
              });
       }

       @Override
       public void initializeGeofence() {
              // Calling this again keeps an existing client. With no app context the field stays
              // null, which is why both callers check it again afterwards.
              if (geofencingClient == null) {
                     Context context =  DallanexManager.getInstance().getAppContext();
                     if (context != null) {
                            geofencingClient = LocationServices.getGeofencingClient(context);
                     }
              }
       }

       @Override
       public void onGeofenceAdded() {

              // Building ids are stored as strings in insertion order, so ids [12, 7] become
              // {"12","7"}. KSGeofenceService compares this stored set with its current ids to
              // decide whether to register again.
              KSAppPreference.setGeofenceCreated(true);
              Set<String> buildingIdsString = new LinkedHashSet<String>();
              for (int buildingIdVal : buildingIds) {
                     buildingIdsString.add(buildingIdVal + "");
              }
              KSAppPreference.setGeofenceId(buildingIdsString);

       }

       @Override
       public void onGeofenceRemoved() {

              KSGeofenceUtil.resetGeofenceState();
       }

       @Override
       public synchronized void startMonitoring(List<KSBuildingLocationNetworkData> buildingLocations, List<Integer> buildingIds) {
              KSLogger.i(null, LOG_TAG, "Create geofence");

              // A call made while another add or remove is pending is dropped and keeps the
              // lists that addGeofences and onGeofenceAdded read.
              if (operationInProgress) {
                     return;
              }
              this.buildingLocations = buildingLocations;
              this.buildingIds = buildingIds;
              addGeofences();

       }

       @Override
       public synchronized void stopMonitoring() {

              KSLogger.i(null, LOG_TAG, "Stop geofence");
              // The synchronized modifier only serializes the start and stop calls themselves. The
              // asynchronous work they start is tracked by operationInProgress instead.
              removeGeofences();
       }

       /**
        * Each location becomes one geofence keyed by its building id, and null or empty input
        * gives an empty list. For the radius, androidRadius 150 gives 150 m, while null or 0 gives
        * DEFAULT_RADIUS_METERS, 800 m. Latitude and longitude are unboxed with doubleValue, so
        * each location needs both set.
        */
       public static List<Geofence> buildGeofences(List<KSBuildingLocationNetworkData> buildingLocations) {

              KSLogger.i(null, LOG_TAG, "Create geofence list");

              List<Geofence> geofenceList = new ArrayList<Geofence>();
              if (null != buildingLocations && buildingLocations.size() > 0) {
                     for (KSBuildingLocationNetworkData eachLocation : buildingLocations) {
                            // request id is the building id; never expires; enter and exit transitions
                            geofenceList.add(new Geofence.Builder()
                                     .setRequestId("" + eachLocation.getBuildingId())
                                     .setCircularRegion(eachLocation.getLatitude().doubleValue(), eachLocation.getLongitude().doubleValue(),
                                            (null != eachLocation.getAndroidRadius() && 0 != eachLocation.getAndroidRadius().intValue()) ? eachLocation.getAndroidRadius().intValue() : DEFAULT_RADIUS_METERS)
                                     .setExpirationDuration(-1L)
                                     .setTransitionTypes(3)
                                     .build());
                     }
              }

              return geofenceList;
       }

       /**
        * Wraps the whole list in one request. Within this class an empty list never reaches here,
        * because addGeofences checks the size first.
        */
       public static GeofencingRequest buildGeofencingRequest(List<Geofence> geofenceList) {

              GeofencingRequest.Builder geofencingRequestBuilder = new GeofencingRequest.Builder();

              // initial trigger on enter and exit
              geofencingRequestBuilder.setInitialTrigger(3);
              geofencingRequestBuilder.addGeofences(geofenceList);

              return geofencingRequestBuilder.build();
       }

}
