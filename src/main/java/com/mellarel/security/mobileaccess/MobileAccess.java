package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;

/**
 * The mobile access object is the entry point for interacting with the MobileAccess SDK.
 *
 * <p>Applications should wait until {@link #getSdkFeatureStates} reports at least Bluetooth
 * is available before any functionality can be used.
 * </p>
 */
public interface MobileAccess
{

	/**
	 * Returns a read only collection of the current Bluetooth mobile credentials.
	 */
	Collection<MobileCredential> getMobileCredentials();

	/**
	 * Returns a read only collection of the current Bluetooth mobile credentials.
	 *
	 * @param filterCriteria filter criteria
	 * @return returns read-only collection of the current Bluetooth mobile credentials.
	 */
	Collection<MobileCredential> getMobileCredentials(MobileCredentialFilter filterCriteria);

	/**
	 * Returns the currently valid mobile credential with a given mobile credential ID.
	 *
	 * @param mobileCredentialId mobile credential ID
	 */
	MobileCredential getMobileCredential(String mobileCredentialId);

	/**
	 * Sets whether NFC credentials should be preferred over Bluetooth. True to override Bluetooth
	 * with NFC credentials, and false otherwise.
	 *
	 * @param isNfcPreferred Value identifying NFC preference
	 */
	void setIsNfcPreferred(boolean isNfcPreferred);

	/**
	 * Syncs any modifications that have been made to items in the identity container (folders/containers,
	 * identities and credentials) with the server.
	 */
	void syncCredentialItemUpdates();

	/**
	 * Syncs any modifications that have been made to items in the identity container (folders/containers,
	 * identities and credentials) with the server, calling back once complete.
	 *
	 * @param callback The callback, it may receive an exception if the operation was not successful.
	 */
	void syncCredentialItemUpdates(Runnable1<Throwable> callback);

	/**
	 * Use this method listen to changes to mobile access state, for example projected presence.
	 *
	 * @param listener Update listener
	 */
	void addReaderUpdateListener(ReaderUpdateListener listener);

	/**
	 * Remove this listener instance from the collection of reader update listeners.
	 *
	 * @param listener Listener
	 */
	void removeReaderUpdateListener(ReaderUpdateListener listener);

	/**
	 * Use this method listen to automatic access events.
	 *
	 * @param listener Access listener
	 */
	void addAutomaticAccessListener(AutomaticAccessListener listener);

	/**
	 * Remove this listener instance from the collection of automatic access listeners.
	 *
	 * @param listener Listener
	 */
	void removeAutomaticAccessListener(AutomaticAccessListener listener);

	/**
	 * Returns the states of the SDK features.
	 */
	Collection<SdkFeatureState> getSdkFeatureStates();

	/**
	 * Registers a mobile credential using the given invitation URI.
	 * {@link RegistrationListener} is called on success or failure.
	 *
	 * @param invitationUri Invitation URI that could be used to resolve a registration request
	 * @param listener      Registration listener to be able to react to the result
	 */
	void registerCredential(URI invitationUri, RegistrationListener listener);

	/**
	 * Resolves the invitation URI to register a credential with.
	 *
	 * @param invitationCode the invitation code
	 * @param serverUrl the server URL
	 * @return the invitation URI
	 * @throws URISyntaxException if the resulting URI is not valid
	 */
	URI resolveInvitationUri(String invitationCode, String serverUrl) throws URISyntaxException;

	/**
	 * Creates a new scanner for Bluetooth advertisements.
	 *
	 * @return the new scanner
	 */
	BluetoothAdvertisementScanner newBluetoothAdvertisementScanner();

	/**
	 * Set the scanning state of this mobile access object.
	 *
	 * @param isScanning Boolean for determining if scanning is enabled or disabled
	 */
	void setScanning(boolean isScanning);

	/**
	 * Insecurely enumerate the installed actions from the given reader.
	 *
	 * @param reader    The reader to enumerate the actions of.
	 * @param listener  The callback object.
	 */
	void enumerateReaderActions(Reader reader, ReaderActionEnumerationListener listener);

	/**
	 * Requests the given action at a reader.
	 *
	 * @param reader        The reader to execute the action at.
	 * @param action        The action to execute.
	 * @param callback      The callback object.
	 */
	void requestReaderAction(Reader reader, ReaderAction action, ReaderActionListener callback);

	/**
	 * Requests access at the given reader.
	 *
	 * @param reader   The reader to request access for.
	 * @param listener The result listener.
	 */
	void requestAccess(Reader reader, AccessListener listener);

	/**
	 * Sets the current Bluetooth scan mode used when connecting to readers in the background.
	 *
	 * @param mode Scan mode
	 */
	void setBluetoothBackgroundScanMode(BluetoothScanMode mode);

	/**
	 * Gets the current Bluetooth scan mode used when connecting to readers in the background.
	 *
	 * @return The scan mode
	 */
	BluetoothScanMode getBluetoothBackgroundScanMode();

	/**
	 * Sets the Bluetooth reader connection sensitivity.
	 *
	 * @param sensitivity Sensitivity.
	 */
	void setBluetoothConnectionSensitivity(BluetoothConnectionSensitivity sensitivity);

	/**
	 * Returns the current automatic access state.
	 *
	 * @return boolean value of the automatic access current state.
	 */
	boolean getAutomaticAccessEnabled();

	/**
	 * Sets the current automatic access state.
	 *
	 * @param enabled true if Automatic access state is enabled, otherwise false.
	 */
	void setAutomaticAccessEnabled(boolean enabled);

	/**
	 * Gets MobileAccess states, Bluetooth scanning, access requests etc.
	 *
	 * @return Collection of the current mobile access states.
	 */
	Collection<MobileAccessState> getMobileAccessStates();

	//
	// Notification APIs, deliver and manage push notifications.
	//

	/**
	 * Mark a notification as read.
	 *
	 * @param notification The notification to be marked as read.
	 */
	void markNotificationAsRead(Notification notification);

	/**
	 * Remove a notification from the user inbox.
	 *
	 * @param notification The notification to be removed from the user inbox.
	 */
	void deleteNotification(Notification notification);

	/**
	 * Submits a single push notification token for the given credentials.
	 *
	 * @param providerToken   The current token for push notifications.
	 * @param credentials     The credentials to submit this new token for.
	 * @param callback the callback called on completion.
	 */
	void sendNotificationToken(String providerToken, List<MobileCredential> credentials, Runnable1<SendNotificationTokenResult> callback);

	/**
	 * Adds a {@link NotificationsListener}.
	 *
	 * @param listener The notification listener.
	 */
	void addNotificationsListener(NotificationsListener listener);

	/**
	 * Removes a {@link NotificationsListener}.
	 *
	 * @param listener The notification listener.
	 */
	void removeNotificationsListener(NotificationsListener listener);

	/**
	 * Use this method to listen to state change notifications from the SDK
	 *
	 * @param listener the SDK state listener
	 */
	void addSdkStateListener(SdkStateListener listener);

	/**
	 * Use this method to listen to feature state change notifications from the SDK
	 *
	 * @param listener the SDK feature state listener
	 */
	void addSdkFeatureStateListener(SdkFeatureStateListener listener);

	/**
	 * Removes a listener for feature state notifications from the SDK
	 *
	 * @param listener the SDK feature state listener
	 */
	void removeSdkFeatureStateListener(SdkFeatureStateListener listener);

	/**
	 * Removes a listener for notifications from the SDK
	 *
	 * @param listener the SDK state listener
	 */
	void removeSdkStateListener(SdkStateListener listener);

	/**
	 * Request to open the Salto door associated with the provided key identifier.
	 *
	 * @param saltoKeyIdentifier the Salto key identification.
	 * @param callback the callback for the end result of request.
	 */
	void startOpeningSaltoDoor(SaltoKeyIdentifier saltoKeyIdentifier, SaltoAccessListener callback);

	/**
	 * Adds a {@link SaltoUpdateListener} used to receive state changes to the Salto connection.
	 *
	 * @param listener The salto update listener.
	 */
	void addSaltoUpdateListener(SaltoUpdateListener listener);

	/**
	 * Removes listener for updates to Salto connection state.
	 *
	 * @param listener The salto update listener.
	 */
	void removeSaltoUpdateListener(SaltoUpdateListener listener);

	/**
	 * Use this method to listen to outgoing digital id communications.
	 *
	 * @param listener the digital id listener
	 */
	void addDigitalIdListener(DigitalIdListener listener);

	/**
	 * Use this method to remove a listener for outgoing digital id communications.
	 *
	 * @param listener the digital id listener
	 */
	void removeDigitalIdListener(DigitalIdListener listener);

	/**
	 * Returns the E2E site and device keys.
	 *
	 * @param mobileCredential The mobile credential.
	 * @return The E2E site and device keys.
	 */
	E2ePublicKeys getE2eSiteAndDeviceKeysForDisplay(MobileCredential mobileCredential) throws EncryptionError;

	/**
	 * Adds a listener for E2E encryption related events/callbacks.
	 */
	void addE2eListener(E2eEncryptionListener listener);

	/**
	 * Removes a listener for E2E encryption related events/callbacks.
	 */
	void removeE2eListener(E2eEncryptionListener listener);

	/**
	 * Deletes a mobile credential.
	 *
	 * @param mobileCredential The mobile credential to be deleted.
	 * @param deleteOption The type of deletion.
	 * @param listener The operation result.
	 */
	void deleteMobileCredential(MobileCredential mobileCredential, DeleteOption deleteOption, CredentialDeleteListener listener);

	/**
	 * Authenticates a mobile credential
	 *
	 * @param mobileCredential The mobile credential.
	 * @param authenticationType The authentication type.
	 * @param waitForConnection Flag to specify if authentication should wait for connection.
	 * @param connectionTimeoutSec The time (seconds) to wait for the connection.
	 * @param listener The listener that receives the JSON web token.
	 */
	void authenticateCredential(MobileCredential mobileCredential, MobileCredentialAuthType authenticationType,
		Boolean waitForConnection, int connectionTimeoutSec, JwtResultListener listener);
}
