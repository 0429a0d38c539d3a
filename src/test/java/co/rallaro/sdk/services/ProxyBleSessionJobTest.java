package co.rallaro.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import co.rallaro.sdk.ProxyAccountJobsTest;
import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.HistoryEntry;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;
import proxyserver.ProxyServer;

/**
 * BLE scanner and advertiser services as the SDK starts them, with a door fixture stand-in on
 * Robolectric's Bluetooth shadows: the fixture's advertisement opens a session (GATT connection,
 * nonce read, presence resolved by the server); near the door the auto-unlock token is written, the
 * fixture opens for the user, its receipt is posted through telemetry to the user's timeline, and
 * the health the session reads from it reaches the server. In range, the fixture's owner renames it
 * (fixture admin, with the session's nonce), and provisions a new one into the org (health read, then
 * the server's configure-id command written to it). The advertiser's GATT server answers a fixture's read
 * with the roaming id the server knows as the user's.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyBleSessionJobTest {
    private ProxyServer server;
    private BluetoothAdapter adapter;

    @Before
    public void startServer() {
        server = new ProxyServer().start();
        System.setProperty("proxy.sdk.url", server.url());
        System.setProperty("proxy.telemetry.url", server.url() + "telemetry/");
    }

    @After
    public void stopServer() {
        ProxySDK.stopBleServices(RuntimeEnvironment.getApplication());
        ProxySDK.clearConfig(RuntimeEnvironment.getApplication());
        server.stop();
        System.clearProperty("proxy.sdk.url");
        System.clearProperty("proxy.telemetry.url");
    }

    @Test
    public void fixtureSessionUnlocksForTheUserAndPostsReceiptAndHealth() throws Exception {
        DoorFixture lobby = lobbyOpenedFor("alex.morgan@northwind.example");

        assertEquals(List.of(userBytes(server.state().user("alex.morgan@northwind.example").id)), lobby.acceptedFor);
        assertTrue("range entered", !server.state().events("range-enter").isEmpty());
        assertTrue("receipt posted", waitFor(() -> !server.state().events("trigger").isEmpty()));
        // The timeline lists the user's range entry and the door's trigger.
        List<HistoryEntry> timeline = ProxyAccountJobsTest.<List<HistoryEntry>>await(ProxySDK::getTimeline);
        assertTrue(timeline.toString(), timeline.size() >= 2);
        assertTrue("health reported", waitFor(() -> !server.state().healthReports().isEmpty()));
        assertEquals("5.2.0", server.state().fixture("fx-lobby").lastHealth().get("sw").getAsString());
    }

    @Test
    public void ownerRenamesTheFixtureInRange() throws Exception {
        lobbyOpenedFor("sam.reid@harbourhouse.example");

        ProxySDK.updateName("fx-lobby", "Main entrance");
        assertTrue("renamed", waitFor(() -> "Main entrance".equals(server.state().fixture("fx-lobby").name())));
    }

    @Test
    public void ownerProvisionsANewFixtureInRange() throws Exception {
        servicesStartedFor("sam.reid@harbourhouse.example");
        String presenceId = "5e01d4e5f6071829d0e1f20304050604";
        DoorFixture fresh = new DoorFixture("C4:7F:51:0A:5E:04", presenceId,
                server.state().fixture("fx-new-0004").secret(), "d4e5f6071829", "proxy-edge", "2", "1.9.2", "4.0.0");
        fresh.placeNear(adapter);
        shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanCallback()
                .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, fresh.advertisement(adapter, -45));
        assertTrue("presence resolved", waitFor(() -> ProxySDK.getComponent().presenceManager().getImmediate(presenceId) != null));

        // Provisioning names the fixture's model, so its health is read first.
        ProxySDK.readFixtureHealth("fx-new-0004");
        assertTrue("health read", waitFor(() -> !server.state().healthReports().isEmpty()));
        ProxySDK.provisionFixture(fresh.address, "org-harbour", presenceId);
        assertTrue("provisioned", waitFor(() -> "org-harbour".equals(server.state().fixture("fx-new-0004").orgId())));
        assertTrue("fixture configured with its id", waitFor(() -> !fresh.acceptedFor.isEmpty()));
    }

    /** A door the user holds no grant for (the server does not know it for them) stays shut, and the scan goes on. */
    @Test
    public void aDoorWithoutAGrantStaysShut() throws Exception {
        servicesStartedFor("priya.shah@contoso.example");
        DoorFixture plant = new DoorFixture("C4:7F:51:0A:5E:03", "5e01c3d4e5f60718c9d0e1f203040503",
                server.state().fixture("fx-plant").secret(), "c3d4e5f60718", "proxy-pro", "3", "2.4.0", "5.2.0");
        plant.placeNear(adapter);
        shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanCallback()
                .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, plant.advertisement(adapter, -45));
        assertTrue("not found", waitFor(() -> {
            co.rallaro.sdk.api.Presence p = ProxySDK.getComponent().presenceManager().getImmediate("5e01c3d4e5f60718c9d0e1f203040503");
            return p != null && p.notFound;
        }));
        assertTrue(plant.acceptedFor.isEmpty());
    }

    /** A scanner the system creates after the SDK's start call has returned stops when the SDK stops it. */
    @Test
    public void aScannerCreatedAfterItsStartStopsOnRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProxyAccountJobsTest.signIn(server, "alex.morgan@northwind.example");
        adapter = bluetoothAndLocationOn(app);
        ProxySDK.getSignalEnabledSetting().set(true);
        ProxySDK.startBleServices(app, false, null, null);
        Robolectric.buildService(BleScannerService.class).create();
        ProxySDK.stopBleScannerService(app);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(BleScannerService.class.getName(), stopped == null ? null : stopped.getComponent().getClassName());
    }

    /** A scanner the system has destroyed is no longer told of presences. */
    @Test
    public void aDestroyedScannerIsNoLongerToldOfPresences() throws Exception {
        ProxyAccountJobsTest.signIn(server, "alex.morgan@northwind.example");
        BleScannerService scanner = Robolectric.buildService(BleScannerService.class).create().destroy().get();
        List<?> listeners = ReflectionHelpers.getField(ProxySDK.getComponent().presenceManager(), "listeners");
        assertFalse(listeners.contains(scanner));
    }

    @Test
    public void advertiserAnswersAFixtureWithTheUsersRoamingId() throws Exception {
        BleAdvertiserService advertiser = servicesStartedFor("alex.morgan@northwind.example");
        assertTrue("gatt server open", waitFor(() -> ReflectionHelpers.getField(advertiser, "server") != null));
        BluetoothGattServer gattServer = ReflectionHelpers.getField(advertiser, "server");
        DoorFixture lobby = new DoorFixture("C4:7F:51:0A:5E:01", "5e01a1b2c3d4e5f6a7b8c9d0e1f20301",
                server.state().fixture("fx-lobby").secret(), "a1b2c3d4e5f6", "proxy-pro", "3", "2.4.0", "5.2.0");

        String roamingId = lobby.readRoamingId(RuntimeEnvironment.getApplication(), gattServer, advertiser.serverCallback);
        assertEquals(server.state().user("alex.morgan@northwind.example").id, server.state().userOfRoamingId(roamingId));
    }

    /**
     * Signs the user in and starts the BLE services as the SDK does (the system's part, creating
     * and binding them, runs in-process); returns the advertiser once the scanner scans.
     */
    private BleAdvertiserService servicesStartedFor(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProxyAccountJobsTest.signIn(server, email);
        adapter = bluetoothAndLocationOn(app);
        ProxySDK.getSignalEnabledSetting().set(true);

        BleScannerService scanner = inProcess(app, BleScannerService.class);
        BleAdvertiserService advertiser = inProcess(app, BleAdvertiserService.class);
        ProxySDK.startBleServices(app, false, null, null);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            BaseService service = started.getComponent().getClassName().equals(BleScannerService.class.getName()) ? scanner : advertiser;
            service.onStartCommand(started, 0, 1);
        }
        assertTrue("scanning", waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty()));
        return advertiser;
    }

    /** Lets the scanner find the lobby fixture; returns once the session has opened the door. */
    private DoorFixture lobbyOpenedFor(String email) throws Exception {
        servicesStartedFor(email);
        ShadowBluetoothLeScanner shadowScanner = shadowOf(adapter.getBluetoothLeScanner());
        DoorFixture lobby = new DoorFixture("C4:7F:51:0A:5E:01", "5e01a1b2c3d4e5f6a7b8c9d0e1f20301",
                server.state().fixture("fx-lobby").secret(), "a1b2c3d4e5f6", "proxy-pro", "3", "2.4.0", "5.2.0");
        lobby.placeNear(adapter);
        shadowScanner.getActiveScans().get(0).scanCallback()
                .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, lobby.advertisement(adapter, -45));
        assertTrue("door opened", waitFor(() -> !lobby.acceptedFor.isEmpty()));
        return lobby;
    }

    private static String userBytes(String userId) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(userId.getBytes(StandardCharsets.UTF_8));
        return DoorFixture.toHex(java.util.Arrays.copyOf(digest, 4));
    }

    private static BluetoothAdapter bluetoothAndLocationOn(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // A phone without multiple advertisement writes the server's command tokens as they are.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(false);
        return adapter;
    }

    private static <T extends Service> T inProcess(Application app, Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        // Bound by the intent the SDK binds with, so each service gets its own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type),
                service.onBind(new Intent(app, type)));
        return service;
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
