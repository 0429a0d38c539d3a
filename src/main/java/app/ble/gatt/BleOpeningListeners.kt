package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.SessionState

// The listener roles of the BLE opening flow (BleOpeningController, BleNfcReaderController,
// DeviceCache, the scanners), each with the calls that its callers make.

/** Opens a reader over BLE, or over the network where the reader offers it. */
interface ReaderOpener {
    fun open(device: Reader, openingType: OpeningType)

    fun openNetwork(device: Reader, openingType: OpeningType, retry: Boolean)
}

/** Hears how scanning and reader sessions go; each role handles what concerns it. */
interface ReaderEventHandler {
    fun onReaderIdle() {}

    fun onReaderConnected() {}

    fun onReaderReady() {}

    fun onReaderFailed() {}

    fun onReaderStopping() {}

    fun onNoReaders() {}

    fun onReadersInRange() {}

    fun stopScan() {}

    fun onFirstDeviceFound() {}

    fun onConnectedDevicesPresent() {}

    fun onNoConnectedDevices() {}

    fun onAllDevicesLost() {}
}

/** Told when a reader comes into range, changes or leaves; the device cache's calls lead there. */
interface DeviceListener {
    fun onReaderAppeared(device: CachedDevice)

    fun onReaderUpdated(device: CachedDevice)

    fun onReaderDisappeared(device: CachedDevice)

    fun onDeviceAdded(device: CachedDevice) = onReaderAppeared(device)

    fun onDeviceUpdated(device: CachedDevice) = onReaderUpdated(device)

    fun onDeviceRemoved(device: CachedDevice) = onReaderDisappeared(device)
}

/** Told when a reader's GATT session changes state. */
interface SessionObserver {
    fun onSessionStateChanged(state: SessionState)
}

/** Told when the session with one device ends in a state. */
interface SessionEventListener {
    fun onSessionStateChanged(device: CachedDevice?, state: SessionState)
}

/** Hands out the listener of reader connections. */
interface ReaderSessionHost {
    fun getReaderConnectionListener(): ReaderConnectionListener
}

/** Told when scanning starts, stops or fails. */
interface ScanStateListener {
    fun onScanStarted()

    fun onScanStopped()

    fun onScanError(errorCode: Int)
}

/** Takes each scan result. */
interface ScanCallback {
    fun onScanResult(result: ScanResult)
}

/** Told when a device's GATT connection is made. */
interface GattConnectionCallback {
    fun onDeviceConnected(device: CachedDevice, connectionId: Int): Boolean
}

/** Takes the fragments and the whole messages that a reader sends and that are sent to it. */
interface GattDataCallback {
    fun onFragment(bytes: ByteArray)

    fun onFragmentReceived(fragment: ByteArray)

    fun onDataReceived(data: ByteArray)
}

/** Told when an opening session has nothing left to do. */
interface OpeningSessionListener {
    fun onIdle()
}
