package com.dallanex.kastlesdk.geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.KSBLEService;
import com.dallanex.kastlesdk.ble.KastleHost;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;

import kastleserver.KastleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Geofence entry and exit: the location service's transition broadcast reaches the SDK's
 * receiver, which switches BLE on at the building and reports the entry and the exit to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class KSGeofenceJobTest {
    private static final String EMAIL = "alex.morgan@example.com";

    private KastleServer server;
    private Application app;
    private ServiceController<KSBLEService> bleService;

    @Before
    public void setUp() throws Exception {
        server = new KastleServer().start();
        // The base URL is set before init and registration so that the SDK's requests reach this
        // test's server.
        KSConfigurationManager.setServerBaseUrl(server.url());
        app = RuntimeEnvironment.getApplication();
        KastleHost.grantBluetoothAndLocation(app);
        DallanexManager.getInstance().init(app, readerError -> { });
        KastleHost.registerUser(server, EMAIL);
        bleService = KastleHost.startBle(app);
    }

    @After
    public void tearDown() {
        bleService.destroy();
        // Both the data model singleton and the configuration manager's URL are static, so they
        // would otherwise carry over into the next test.
        KSBLEServiceDataModel.getInstance().setSetupCompleted(false);
        KSConfigurationManager.setServerBaseUrl(null);
        server.stop();
    }

    @Test
    public void reportsEntryAndExitAndStartsBleOnEntry() throws Exception {
        app.sendBroadcast(transition(Geofence.GEOFENCE_TRANSITION_ENTER));
        // The receiver reports to the server asynchronously, so the test polls for building 101 to
        // appear instead of asserting at once.
        KastleHost.waitFor(() -> server.state().user(EMAIL).insideBuildings().contains(101));
        // Checks that the receiver started KSBLEService on entry.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KSBLEService.class.getName(), started.getComponent().getClassName());

        app.sendBroadcast(transition(Geofence.GEOFENCE_TRANSITION_EXIT));
        KastleHost.waitFor(() -> !server.state().user(EMAIL).insideBuildings().contains(101));
        // Two events are expected, one for the entry and one for the exit.
        assertEquals(2, server.state().events("BuildingEntryExit").size());
    }

    /** The broadcast the location service sends for building 101's geofence. */
    private Intent transition(int transition) {
        // The request id "101" is what links the fence to building 101 in the server's state.
        Geofence fence = new Geofence.Builder().setRequestId("101").setCircularRegion(51.5074, -0.1278, 300)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
        // The geofence list extra carries each fence as marshalled Parcel bytes, so the fence is
        // written to a Parcel and copied out before the Parcel is recycled.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        // The triggering location lies about 0.0001 degrees from the fence's centre, well within
        // its 300 m radius.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5075);
        here.setLongitude(-0.1279);
        return new Intent(app, KSGeofenceTransitionReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", here);
    }
}
