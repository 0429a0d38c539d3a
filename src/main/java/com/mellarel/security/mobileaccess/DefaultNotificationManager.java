/*
 * Answers notification questions for the app, namely whether notifications or a given channel are
 * enabled, and tags a token string with a prefix chosen from the app's package name.
 */
package com.mellarel.security.mobileaccess;

import android.app.NotificationChannel;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import java.util.Objects;

class DefaultNotificationManager implements NotificationManager
{
  private final String mPackageName;
  private final android.app.NotificationManager mNotificationManager;
  private final NotificationManagerCompat mNotificationManagerCompat;

  DefaultNotificationManager(final Context applicationContext)
  {
    mPackageName = applicationContext.getPackageName();
    mNotificationManagerCompat = NotificationManagerCompat.from(applicationContext);
    // Construction fails with NullPointerException if the system notification service is
    // unavailable, so later calls need no null check.
    mNotificationManager = (android.app.NotificationManager) Objects.requireNonNull(
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /**
   * Maps each known package name to a fixed prefix, and any other package throws FatalError, so
   * token encoding fails rather than producing an untagged token.
   */
  private String notificationTokenPrefix()
  {
    final String prefix;
    switch (mPackageName)
    {
      case "com.mellarel.sb":
        prefix = "CcpEndUserApp";
        break;
      case "com.mellarel.sb.dev":
        prefix = "CcpEndUserAppDev";
        break;
      case "com.mellarel.security.commandcentrecardholderapp":
        prefix = "MobileConnect";
        break;
      case "com.mellarel.security.commandcentrecardholderapp.dev":
        prefix = "MobileConnectDev";
        break;
      default:
        throw new FatalError("Unknown bundle ID; can't configure notifications");
    }
    return prefix;
  }

  @Override
  public boolean areNotificationsEnabled()
  {
    return mNotificationManagerCompat.areNotificationsEnabled();
  }

  @Override
  public String encodeFirebaseToken(final String t)
  {
    // For package com.mellarel.sb and token abc this gives CcpEndUserApp}abc.
    return notificationTokenPrefix() + "}" + t;
  }

  @Override
  public boolean isNotificationChannelEnabled(final String channelId)
  {
    NotificationChannel notificationChannel;
    // A channel that does not exist counts as disabled, as does one whose importance is set to
    // none.
    if ((notificationChannel = mNotificationManager.getNotificationChannel(channelId)) != null)
    {
      return notificationChannel.getImportance() != android.app.NotificationManager.IMPORTANCE_NONE;
    }
    return false;
  }
}
