package com.mellarel.security.mobileaccess;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Tracks whether automatic reader connections may be made. Each reason to pause is a separate
 * flag, so clearing one reason does not undo another.
 */
class DefaultApplicationState implements ApplicationState {
    private static final Logger LOG = LoggerFactory.getLogger(ApplicationState.class);

    private enum AutoConnectFlags {
        /**
         * Set during the backoff period after a connection.
         */
        IS_BACKOFF_PERIOD,
        /**
         * Set while scanning is disabled.
         */
        IS_SCANNING_DISABLED,
        /**
         * Set while authentication is occurring.
         */
        IS_AUTHENTICATING,
        /**
         * Set while the auto-access feature is disabled.
         */
        IS_AUTO_ACCESS_DISABLED,
    }

    /**
     * An empty set means automatic access is enabled. Adding a flag that is already present has no
     * extra effect.
     */
    private EnumSet<AutoConnectFlags> mAutoConnectDisabledFlags = EnumSet.noneOf(AutoConnectFlags.class);

    private final NfcStatus mNfcStatus;
    private ConnectionType mPreferredConnectionType;
    private Subscription mBackoffResetSubscription;
    private AtomicReference<NfcConnection> mSuspendedNfcConnection = new AtomicReference<>();

    /**
     * Create an instance of DefaultApplicationState.
     *
     * @param nfcStatus Provides the NFC status - whether NFC is available and enabled or not.
     */
    DefaultApplicationState(NfcStatus nfcStatus) {
        mNfcStatus = nfcStatus;
    }

    @Override
    public void backoffAutoConnectionsFor(Long time) {
        Util.verifyMainThread();

        // Disable connections as we start the backoff period.
        mAutoConnectDisabledFlags.add(AutoConnectFlags.IS_BACKOFF_PERIOD);

        // A new backoff replaces any pending one rather than stacking. For example, a 5000 ms
        // backoff followed 1000 ms later by a 2000 ms one ends at 3000 ms, not 5000 ms.
        if (mBackoffResetSubscription != null) {
            mBackoffResetSubscription.unsubscribe();
        }

        // A null time throws here, after the flag is added and any earlier timer is cancelled.
        mBackoffResetSubscription = Observable.timer(time.longValue(), TimeUnit.MILLISECONDS,
                        Clock.wrap(AndroidSchedulers.mainThread()))
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long o) {
                        // Only the latest timer reaches this point, because replaced timers were
                        // unsubscribed.
                        mAutoConnectDisabledFlags.remove(AutoConnectFlags.IS_BACKOFF_PERIOD);
                        mBackoffResetSubscription = null;
                    }
                });
    }

    @Override
    public NfcConnection getAndClearSuspendedNfcConnection() {
        // The suspended connection goes to at most one caller. Later calls return null until it is
        // set again.
        return mSuspendedNfcConnection.getAndSet(null);
    }

    @Override
    public boolean isAutomaticAccessEnabled() {
        return mAutoConnectDisabledFlags.isEmpty();
    }

    @Override
    public boolean isBleAutoConnectAllowed(boolean honourNfcPreference) {
        Util.verifyMainThread();

        if (!isAutomaticAccessEnabled()) {
            // Return as soon as possible when automatic access feature is disabled.
            return false;
        }

        if (mNfcStatus.isNfcCapableAndEnabled()) {
            // BLE is not used when NFC is preferred and the caller asks for that preference to be honoured.
            return !((mPreferredConnectionType == ConnectionType.NFC) && honourNfcPreference);
        }

        // Without usable NFC, BLE is allowed whatever the preference is.
        return true;
    }

    @Override
    public boolean isNfcAutoConnectAllowed() {
        Util.verifyMainThread();

        if (!isAutomaticAccessEnabled()) {
            // Return as soon as possible when automatic access feature is disabled.
            return false;
        }

        if (!mNfcStatus.isNfcCapableAndEnabled()) {
            // Pointless trying NFC if it's not enabled or available.
            return false;
        }

        // A preference that was never set counts as not NFC.
        return mPreferredConnectionType == ConnectionType.NFC;
    }

    @Override
    public void setAutomaticAccessEnabled(boolean enabled) {
        Util.verifyMainThread();
        if (enabled) {
            mAutoConnectDisabledFlags.remove(AutoConnectFlags.IS_AUTO_ACCESS_DISABLED);
        } else {
            mAutoConnectDisabledFlags.add(AutoConnectFlags.IS_AUTO_ACCESS_DISABLED);
        }
    }

    @Override
    public void setIsAuthenticating(boolean isAuthenticating) {
        Util.verifyMainThread();

        if (isAuthenticating) {
            // A repeated true only logs a warning. The flag is still a single entry, so one false
            // clears it.
            if (mAutoConnectDisabledFlags.contains(AutoConnectFlags.IS_AUTHENTICATING)) {
                LOG.warn("Attempting to set isAuthenticating to true when it is already set");
            }
            mAutoConnectDisabledFlags.add(AutoConnectFlags.IS_AUTHENTICATING);
        } else {
            mAutoConnectDisabledFlags.remove(AutoConnectFlags.IS_AUTHENTICATING);
        }
    }

    @Override
    public void setIsScanningEnabled(boolean isEnabled) {
        Util.verifyMainThread();

        if (!isEnabled) {
            mAutoConnectDisabledFlags.add(AutoConnectFlags.IS_SCANNING_DISABLED);
        } else {
            mAutoConnectDisabledFlags.remove(AutoConnectFlags.IS_SCANNING_DISABLED);
        }
    }

    @Override
    public void setPreferredConnectionType(ConnectionType connectionType) {
        mPreferredConnectionType = connectionType;
    }

    @Override
    public void setSuspendedNfcConnection(NfcConnection suspendedNfcConnection) {
        mSuspendedNfcConnection.set(suspendedNfcConnection);
    }
}
