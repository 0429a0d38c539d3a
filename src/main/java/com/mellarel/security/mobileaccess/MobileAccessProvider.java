package com.mellarel.security.mobileaccess;

import android.app.Application;

import java.io.File;
import java.security.Security;
import java.util.EnumSet;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Entry point for instance access to the mobile access SDK.
 *
 * To use the library, call configure with the application on Android.
 * Then you can call getInstance() to get a {@link MobileAccess} instance.
 *
 * Eg.
 * <pre>
 *          // somewhere in the application setup
 *          MobileAccessProvider.configure(this, null, appIdAndroid, appSenderIdAndroid);
 *          mobileAccess = MobileAccessProvider.getInstance();
 *
 *          mobileAccess.addReaderUpdateListener(new ReaderUpdateListener() ...
 * </pre>
 */
public class MobileAccessProvider
{
	/**
	 * Set once by configure and read by getInstance; both methods lock on the class.
	 */
	private static MobileAccess sMobileAccess = null;

	/**
	 * Configure the SDK with the applications push notification details for client side notifications.
	 *
	 * @param application The android application.
	 * @param cacheDatabasePath The path of the cache database, or null for the default location.
	 * @param appIdAndroid The applications id for the Android platform.
	 * @param appSenderIdAndroid The expected sender id for the app.
	 *
	 * @throws FatalError If configure has already been called.
	 */
	public static MobileAccess configure(Application application, String cacheDatabasePath, String appIdAndroid, String appSenderIdAndroid)
	{
		// Defaults used: no initial features, any valid certificate required, and no options.
		return configure(application, cacheDatabasePath, new NotificationsConfiguration(appIdAndroid, null, appSenderIdAndroid, null),
			EnumSet.noneOf(SdkFeature.class), CloudTlsValidationMode.ANY_VALID_CERTIFICATE_REQUIRED, null);
	}

	/**
	 * The MobileAccess instance for this application
	 */
	public synchronized static MobileAccess getInstance()
	{
		if (sMobileAccess == null)
		{
			throw new FatalError("Call configure before calling getInstance");
		}
		return sMobileAccess;
	}

	public synchronized static MobileAccess configure(Application application, String cacheDatabasePath,
													   NotificationsConfiguration notificationConfig, EnumSet<SdkFeature> initialFeatures,
													   CloudTlsValidationMode validationMode, Map<String, Object> options)
	{
		// A second call throws, so the instance is never replaced.
		if (sMobileAccess != null)
		{
			throw new FatalError("Cannot call configure twice");
		}

		if (cacheDatabasePath == null)
		{
			// Default database goes in the no-backup directory, which Android excludes from
			// backups.
			File dir = new File(application.getNoBackupFilesDir(), "com.mellarel.security.mobileaccess.db");
			cacheDatabasePath = dir.getPath();
		}

		// Removes whatever provider is registered as "BC" so the bundled BouncyCastle takes that
		// name; addProvider appends it at the lowest preference.
		Security.removeProvider("BC");
		Security.addProvider(new BouncyCastleProvider());

		return sMobileAccess = new DefaultMobileAccess(application, cacheDatabasePath, validationMode, initialFeatures, notificationConfig, options);
	}

}
