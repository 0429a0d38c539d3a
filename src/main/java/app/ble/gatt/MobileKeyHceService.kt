/*
 * Answers NFC host card emulation commands for mobile keys, but only while keys are personalized
 * and the NFC parameters allow an attempt. The first accepted command takes a shared lease,
 * increments a counter kept across instances, and opens a reader session, which later commands
 * reuse. Each command restarts an idle close timer, and deactivation closes at once. Closing
 * releases the lease, after a back-off once enough transactions have run, then either resets the
 * counter or schedules a disconnect. The channel overrides derive their events from that same
 * counter.
 */
package app.ble.gatt

import android.annotation.TargetApi
import android.nfc.cardemulation.HostApduService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.KITKAT)
open class MobileKeyHceService : HostApduService(), ApduChannel {

    private val logger: Logger = LoggerFactory.getLogger(MobileKeyHceService::class.java)!!

    private val handler = Handler()
    private lateinit var session: MobileKeysReaderSession

    /**
     * Stays -1 until onDeactivated records a reason, and is then passed into closed events.
     */
    private var deactivationReason = -1

    /**
     * Wait before disconnect when more transactions are still expected, so a quick follow-up tap
     * can cancel it.
     */
    private val transactionDelayMs = 750L

    open fun canProcessNfc(): Boolean {
        // Personalized keys and an allowed attempt are both required; after that, either device
        // support or screen-off permission is enough.
        return hasPersonalizedKeys() && isNfcAttemptAllowed() && (DeviceSupport.isSupported(applicationContext) || isNfcAllowedWithScreenOff())
    }

    private fun hasPersonalizedKeys(): Boolean {
        return try {
            // Any exception from the key store counts as unpersonalized, so commands get no
            // response instead of failing the service.
            mobileKeys.endpointInfo.isPersonalized && !mobileKeys.listMobileKeys().isEmpty()
        } catch (e: Exception) {
            false
        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun processCommandApdu(apdu: ByteArray, extras: Bundle?): ByteArray? {
        if (canProcessNfc()) {

            // Only a command arriving while this instance lacks the lease starts a new exchange;
            // later commands go straight to transceive.
            if (!transactionControl.isHeldBy(owner = this)) {
                // NFC reader is not allowed to start a new session
                if (!transactionControl.tryAcquire(owner = this)) {
                    // Another owner holds the lease, so no response bytes are returned.
                    return null
                }
                nfcTransactionCount++
                sharedHandler.removeCallbacksAndMessages(null)
                session = createTransactionSession()
            }
            // Drops the previous close timer, so the session stays open while commands keep
            // arriving.
            handler.removeCallbacksAndMessages(null)
            val response = session.transceive(apdu).toBytes()

            // Close the session when no further command arrives within the timeout
            handler.postDelayed(
                ::closeSession,
                getTimeoutMillis()
            )

            return response
        }
        return null
    }

    open fun createTransactionSession(): MobileKeysReaderSession =
        mobileKeys.createChannel(channel = this, commandSource = CommandSource.HCE)

    private fun isNfcAttemptAllowed(): Boolean {
        return nfcParameters.attemptNfcPredicate().attemptNfc()
    }

    private fun isNfcAllowedWithScreenOff(): Boolean {
        return nfcParameters.attemptNfcWithScreenOff()
    }

    private fun getTimeoutMillis(): Long {
        val interactionTimeoutMillis = nfcParameters.timeout()
        // A zero or negative timeout disables idle closing in practice, since Int.MAX_VALUE ms is
        // about 24.8 days.
        return if (interactionTimeoutMillis > 0) interactionTimeoutMillis.toLong() else Int.MAX_VALUE.toLong()
    }

    override fun onDeactivated(reason: Int) {
        deactivationReason = reason
        closeSession()
    }

    private fun closeSession() {
        // Everything below runs only when releaseAfter returns true for this owner.
        if (transactionControl.releaseAfter(owner = this, delayMillis = getRetryDelay())) {
            handler.removeCallbacksAndMessages(null)
            session.close()

            // With 2 required, the first close leaves the count at 1 and schedules disconnect
            // after 750 ms. A second tap inside that window cancels it and reaches 2, so the
            // counter resets.
            if (nfcTransactionCount == getRequiredTransactionCount()) {
                nfcTransactionCount = 0
            } else {
                sharedHandler.postDelayed(::disconnect, transactionDelayMs)
            }
        }
    }

    private fun getRequiredTransactionCount(): Int {
        return nfcParameters.numberOfNfcTransactionsNeeded()
    }

    private fun getRetryDelay(): Long =
        if (nfcTransactionCount >= getRequiredTransactionCount()) transactionBackOff
        else 0L

    private fun disconnect() {
        nfcSession.complete()
        getResultSink().post(closedEvent(deactivationReason))
        nfcTransactionCount = 0

        // With a 2000 ms back-off, 1250 ms more of lease follows the 750 ms already waited, so new
        // taps stay blocked for 2000 ms in total.
        if (transactionBackOff > transactionDelayMs) {
            if (transactionControl.tryAcquire(owner = this)) {
                val releaseDelayMs = transactionBackOff - transactionDelayMs
                transactionControl.releaseAfter(owner = this, delayMillis = releaseDelayMs)
            }
        }
    }

    open val mobileKeys: MobileKeys
        get() = MobileKeysApi.getInstance().mobileKeys

    override fun getResultSink(): EventBus {
        return EventBus.getInstance(this)
    }

    open val nfcParameters: NfcParameters
        get() = MobileKeysApi.getInstance().readerConnectionController.nfcParameters

    private val transactionControl: LeaseHolder
        get() = (mobileKeys as LeaseHolderProvider).leaseHolder()

    private val nfcSession: NfcSessionHandle
        get() = NfcSessionHandle((mobileKeys as MigrationListenerProvider).migrationListener())

    private val transactionBackOff: Long
        get() = nfcParameters.transactionBackOff()

    override fun toResponse(connectionInfoType: StatusWord): Any {
        return infoEvent(ReaderConnectionInfoType.fromStatusWord(connectionInfoType))
    }

    override fun describe(): String {
        // Decoded at runtime from obfuscated character data
        return StringDecoder.decode(
            "",
            (CipherKeyTable.key() xor 0x13f10fda).toChar(),
            (CipherKeyTable.key() xor 0x13f10f8c).toChar(),
            (CipherMaskTable.mask() xor 0x6e682fe7).toChar()
        )
    }

    override fun nextCommand(): Any? {
        // A closed event is produced only when the counter equals the required count.
        return if (nfcTransactionCount == getRequiredTransactionCount()) closedEvent(deactivationReason) else null
    }

    override fun attach(sessionHandle: NfcSessionHandle) {
        if (nfcTransactionCount == getRequiredTransactionCount()) {
            sessionHandle.complete()
        }
    }

    override fun currentResponse(): Any? {
        // An opened event is produced only on the first counted transaction.
        return if (nfcTransactionCount == 1) openedEvent() else null
    }

    override fun reset(): Logger {
        return logger
    }

    companion object {
        // Shared across service instances
        private var nfcTransactionCount = 0

        private val sharedHandler: Handler by lazy { Handler() }
    }
}
