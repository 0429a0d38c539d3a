/*
 * Scans for a fixed set of beacon UUIDs through the AltBeacon library and keeps a live set of
 * nearby BraxosBeacon entries. The constructor builds one Region per UUID, sets up the shared
 * BeaconManager with a single parser and 1.1 second scan periods, hands the regions to
 * RegionBootstrap and binds to the beacon service. Once the service connects, ranging results flow
 * into recordBeacons, which merges them into the shared beacons set. start adds a foreground
 * scanning notification and a once-a-second prune loop. Monitoring callbacks switch ranging on and
 * off per region, and stop undoes start and unbinds.
 */
package com.dalteza.fusionapplication.feature.braxos

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.RemoteException
import androidx.core.app.NotificationCompat
import com.dalteza.fusionapplication.common.MainActivity
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.startup.RegionBootstrap
import java.util.Date
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.powersave.BackgroundPowerSaver
import org.altbeacon.beacon.service.RangedBeacon

/**
 * Manages region monitoring and ranging for iBeacons.
 */
class BraxosBeaconScanner(private val application: Application) :
    BeaconConsumer,
    MonitorNotifier,
    RangeNotifier {

    private val beaconLayout: String = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
    private var beaconManager: BeaconManager
    private val uuids = listOf(
        "c25e8ed8-5ada-47ed-8e09-6970aee05c05",
        "e11123ee-1bcd-43d8-9934-2aaa6b405932",
        "845b9872-6d57-43d3-b966-d3454d271b31",
        "03b1c4a1-d0c1-4aa8-900f-81f29643276e"
    )
    private var regions = mutableListOf<Region>()
    /**
     * Shared by the ranging callback and the prune loop; pruneBeacons swaps in a new set rather
     * than editing this one.
     */
    private var beacons: MutableSet<BraxosBeacon> = mutableSetOf()
    /**
     * Seconds given to each new BraxosBeacon as its timeout; setDwellTime only affects beacons
     * created afterwards, because the update path never resets it on existing entries.
     */
    private var dwellTime = 5L

    override val applicationContext: Context
        get() = application.applicationContext

    /**
     * Merges one ranging result into beacons, matching entries by BraxosBeacon.id. An unknown
     * beacon is added only if it counts as nearby, so distant first sightings are dropped. A known
     * one gets its RSSI, detection time and distance refreshed, and its last-seen time is renewed
     * only while its outOfRangeCount is 0. A null collection throws.
     */
    fun recordBeacons(collection: Collection<Beacon>?) {
        for (beacon in collection!!) {
            val net_beacon = BraxosBeacon()
            net_beacon.setMajorMinor(beacon.id2.toInt(), beacon.id3.toInt())
            val uuid = beacon.id1.toUuid().toString()
            net_beacon.setLabel(uuid)
            net_beacon.setTimeoutSeconds(dwellTime)
            net_beacon.rssi = beacon.rssi
            // Uses the library's detection time for the last scan cycle, while lastSeen below is
            // the wall-clock time of this call.
            net_beacon.updatedAt = Date(beacon.lastCycleDetectionTimestamp)
            net_beacon.updateDistance(beacon.distance)
            net_beacon.setLastSeen(Date())
            val existingBeacons = beacons.filter { b -> b.id == net_beacon.id }
            if (existingBeacons.isEmpty()) {
                if (net_beacon.isNearby) {
                    synchronized(beacons) { beacons.add(net_beacon) }
                }
            } else {
                val existingBeacon = existingBeacons.first()
                existingBeacon.rssi = net_beacon.rssi
                existingBeacon.updatedAt = net_beacon.updatedAt
                existingBeacon.updateDistance(net_beacon.rawDistance)
                if (existingBeacon.outOfRangeCount == 0) {
                    existingBeacon.setLastSeen(Date())
                }
            }
        }
    }

    /**
     * Keeps only entries that are neither stale nor zero in major/minor, in a new set; a set
     * returned earlier by getBeacons no longer receives additions.
     */
    fun pruneBeacons() {
        synchronized(beacons) {
            beacons = beacons.filter { b -> !b.isStale && !b.isMajorMinorZero }.toMutableSet()
        }
        timber.log.Timber.d("Beacons: ${beacons.size}")
    }

    fun getBeacons(): Set<BraxosBeacon> {
        return beacons
    }

    private var running = false

    init {
        // Region ids count from 1, so the first UUID becomes com.braXos.liftoff1; null major and
        // minor match any value.
        uuids.forEachIndexed { i: Int, uuid: String ->
            regions.add(Region("com.braXos.liftoff${i + 1}", Identifier.parse(uuid), null, null))
        }

        beaconManager = BeaconManager.getInstanceForApplication(application.applicationContext)
        beaconManager.beaconParsers.clear()
        beaconManager.beaconParsers.add(BeaconParser().setBeaconLayout(beaconLayout))
        // Distance averaging keeps only samples from the last second, close to the 1.1 second scan
        // cycles set below.
        RangedBeacon.setSampleExpirationMilliseconds(1000L)
        beaconManager.setBackgroundBetweenScanPeriod(0)
        beaconManager.setBackgroundScanPeriod(1100L)
        beaconManager.setForegroundScanPeriod(1100L)
        beaconManager.updateScanPeriods()
        BackgroundPowerSaver(application.applicationContext)
        // Monitoring starts here, but ranging results only arrive after the bind below leads to
        // onBeaconServiceConnect.
        RegionBootstrap(this, regions)
        beaconManager.bind(this)
    }

    fun isRunning(): Boolean = running

    fun setDwellTime(dwellTime: Long) {
        this.dwellTime = dwellTime
    }

    /**
     * A second call while running returns early, so no second notification or prune loop is
     * started. Ranging begins in every region at once, without waiting for an enter event.
     */
    fun start() {
        if (running) return

        running = true

        showScanningNotification()

        for (region in regions) {
            beaconManager.startRangingBeaconsInRegion(region)
        }

        scheduleScan()

        timber.log.Timber.d("LocationManager started")
    }

    /**
     * Each call prunes and starts a thread that calls again after a second, so a start at time 0
     * prunes at about 0, 1 and 2 seconds. The chain ends at the first wake-up after stop clears
     * running.
     */
    fun scheduleScan() {
        if (!running) return
        pruneBeacons()

        // Wait a second on a background thread, then prune and rescan again
        Thread {
            Thread.sleep(1000L)
            scheduleScan()
        }.start()
    }


    fun stop() {

        if (!running) return

        running = false

        clearNotifications()

        for (region in regions) {
            beaconManager.stopRangingBeaconsInRegion(region)
        }

        beaconManager.unbind(this)
        timber.log.Timber.d("LocationManager stopped")
    }

    /**
     * Makes scanning follow the Bluetooth state; checkAvailability throws a RuntimeException on
     * devices without Bluetooth LE, which is only logged and leaves scanning as it was.
     */
    fun updateBluetoothState(context: Context) {
        try {
            val beaconManager = BeaconManager.getInstanceForApplication(context)
            if (!beaconManager.checkAvailability()) {
                timber.log.Timber.d( "Bluetooth is not enabled")
                stop()
            } else {
                start()
            }
        } catch (e: RuntimeException) {
            timber.log.Timber.d( "Device does not support Bluetooth LE")
        }
    }

    override fun didRangeBeaconsInRegion(collection: Collection<Beacon>?, region: Region?) {
        recordBeacons(collection)
    }


    /**
     * Called when a user enters the monitored region
     */
    override fun didEnterRegion(region: Region?) {

        timber.log.Timber.d("didEnterRegion: ${region!!.uniqueId}")
        try {
            beaconManager.startRangingBeaconsInRegion(region)
            return
        } catch (e: RemoteException) {
            timber.log.Timber.d("didEnterRegion Error: $e")
        }

    }

    /**
     * Called when a user exits the monitored region
     */
    override fun didExitRegion(region: Region?) {

        timber.log.Timber.d("didExitRegion: ${region!!.uniqueId}")

        try {
            beaconManager.stopRangingBeaconsInRegion(region)
        } catch (e: RemoteException) {
            timber.log.Timber.d("didExitRegion Error: $e")
        }
    }

    /**
     * States 1 and 0 are MonitorNotifier.INSIDE and OUTSIDE, so ranging follows presence in each
     * region; any other value is only logged.
     */
    override fun didDetermineStateForRegion(state: Int, region: Region?) {

        timber.log.Timber.d("state: ${region!!.uniqueId} {$state}")

        when (state) {
            1 -> {
                beaconManager.startRangingBeaconsInRegion(region)
            }

            0 -> {
                beaconManager.stopRangingBeaconsInRegion(region)
            }
        }
    }

    override fun onBeaconServiceConnect() {
        timber.log.Timber.d("onBeaconServiceConnect")
        beaconManager.addRangeNotifier(this)
    }

    override fun unbindService(connection: ServiceConnection?) {

        applicationContext.unbindService(connection!!)
    }

    override fun bindService(intent: Intent?, connection: ServiceConnection?, flags: Int): Boolean {

        return applicationContext.bindService(intent!!, connection!!, flags)
    }

    private fun clearNotifications() {

        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    /**
     * On Android O and later a channel must exist before posting, so it is created first; the
     * notification opens MainActivity on tap and lets the library scan as a foreground service.
     */
    private fun showScanningNotification() {

        val channelId = application.packageName + ".scanning"

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelId,
                "Beacon Scanning", NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.description = "LiftOff scanning for beacons"
            (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(application, channelId)
        builder.setContentTitle("Scanning for beacons")
        val intent = Intent(applicationContext, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            application,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setContentIntent(pendingIntent)
        beaconManager.enableForegroundServiceScanning(builder.build(), 2147483646)
    }

    companion object
}
