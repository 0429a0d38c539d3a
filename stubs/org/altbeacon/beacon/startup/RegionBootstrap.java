/*
 * Stand-in for the AltBeacon library's RegionBootstrap (not served by a registry here): binds the
 * given consumer to the BeaconManager and monitors the regions, reporting to its MonitorNotifier.
 */
package org.altbeacon.beacon.startup;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionBootstrap {
    private final BeaconManager beaconManager;
    private final List<Region> regions;
    private final MonitorNotifier notifier;
    private final BeaconConsumer consumer;

    /** The notifier must also be the BeaconConsumer that gives the application context. */
    public <T extends BeaconConsumer & MonitorNotifier> RegionBootstrap(T notifier, List<Region> regions) {
        this.notifier = notifier;
        this.regions = new ArrayList<>(regions);
        this.beaconManager = BeaconManager.getInstanceForApplication(notifier.getApplicationContext());
        Context context = notifier.getApplicationContext();
        this.consumer = new BeaconConsumer() {
            @Override
            public void onBeaconServiceConnect() {
                beaconManager.addMonitorNotifier(RegionBootstrap.this.notifier);
                for (Region region : RegionBootstrap.this.regions) beaconManager.startMonitoring(region);
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void unbindService(ServiceConnection connection) {
                context.unbindService(connection);
            }

            @Override
            public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
                return context.bindService(intent, connection, mode);
            }
        };
        beaconManager.bind(consumer);
    }

    public void disable() {
        for (Region region : regions) beaconManager.stopMonitoring(region);
        beaconManager.removeMonitorNotifier(notifier);
        beaconManager.unbind(consumer);
    }
}
