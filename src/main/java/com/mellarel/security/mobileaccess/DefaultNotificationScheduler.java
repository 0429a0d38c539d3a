/*
 * Shows one high-priority notification asking the user to unlock the device for a reader, wakes
 * the screen, and reports the outcome through a callback. scheduleUnlockNotification stores the
 * reader and callback, posts the notification, and starts an unlock receiver and a 10-second
 * timer. Whichever fires first calls cancelUnlockNotification, passing true on unlock or false on
 * timeout. The reader, callback, subscriptions and wake lock are shared state cleared together
 * there, and all of it runs on the main thread.
 */
package com.mellarel.security.mobileaccess;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Action2;

class DefaultNotificationScheduler implements NotificationScheduler
{
  /**
   * A single fixed id, so a new notification replaces the old one and cancel targets it.
   */
  private static final int UNLOCK_NOTIFICATION_ID = 52000;
  /**
   * 10 s, used both as the wake lock timeout and as the wait for an unlock.
   */
  private static final long UNLOCK_NOTIFICATION_DURATION_MS = 10 * 1000;

  private final Context mApplicationContext;
  private final Environment mEnvironment;
  private final NotificationDetailsProvider mNotificationDetailsProvider;

  private PowerManager.WakeLock mWakeLock;
  private Subscription mDeviceUnlockedReceiverSubscription;
  private Reader mUnlockReader;
  private Runnable1<Boolean> mOnDeviceUnlockCallback;
  private Subscription mUnlockTimeoutSubscription;

  public DefaultNotificationScheduler(final Context applicationContext,
                                      final Environment environment,
                                      final NotificationDetailsProvider notificationDetailsProvider)
  {
    mApplicationContext = applicationContext.getApplicationContext();
    mEnvironment = environment;
    mNotificationDetailsProvider = notificationDetailsProvider;
  }

  /**
   * Ends one unlock request. The callback runs before the receiver and timer are dropped, and it
   * is cleared afterwards so a later cancel does not run it again.
   */
  private void cancelUnlockNotification(final boolean unlocked)
  {
    Util.verifyMainThread();

    final android.app.NotificationManager notificationManager = (android.app.NotificationManager) mApplicationContext
        .getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null)
    {
      if (mUnlockReader != null)
      {
        notificationManager.cancel(UNLOCK_NOTIFICATION_ID);
        mUnlockReader = null;
      }
    }

    if (mOnDeviceUnlockCallback != null)
    {
      mOnDeviceUnlockCallback.call(unlocked);
      mOnDeviceUnlockCallback = null;
    }
    if (mDeviceUnlockedReceiverSubscription != null)
    {
      mDeviceUnlockedReceiverSubscription.unsubscribe();
      mDeviceUnlockedReceiverSubscription = null;
    }
    if (mUnlockTimeoutSubscription != null)
    {
      mUnlockTimeoutSubscription.unsubscribe();
      mUnlockTimeoutSubscription = null;
    }
    // A wake lock that already lapsed after its timeout is no longer held, so it is left in place
    // and replaced by the next request.
    if (mWakeLock != null && mWakeLock.isHeld())
    {
      mWakeLock.release();
      mWakeLock = null;
    }
  }

  /**
   * Returns false only when the reader matches the current one by both name and id.
   */
  private boolean shouldUpdateNotification(final Reader reader)
  {
    if (mUnlockReader == null)
    {
      return true;
    }
    if (!Objects.equals(reader.getName(), mUnlockReader.getName()))
    {
      return true;
    }
    return !Objects.equals(reader.getId(), mUnlockReader.getId());
  }

  @Override
  public void scheduleUnlockNotification(final Reader reader,
                                         final Runnable1<Boolean> onDeviceUnlockCallback)
  {
    Util.verifyMainThread();

    // A repeat request for the reader already shown is ignored and its new callback is dropped, so
    // the earlier callback still receives the result.
    if (!shouldUpdateNotification(reader))
    {
      return;
    }

    // Resolves any earlier request for a different reader with false before its state is
    // overwritten.
    cancelUnlockNotification(false);

    mUnlockReader = reader;
    mOnDeviceUnlockCallback = onDeviceUnlockCallback;

    // Acquire a wakelock to turn on the screen for the duration of the unlock notification.
    PowerManager powerManager = (PowerManager)mApplicationContext.getSystemService(Context.POWER_SERVICE);
    if(powerManager != null)
    {
      mWakeLock = powerManager.newWakeLock(
          PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
          "mobileconnect:unlockRequest");
      mWakeLock.acquire(UNLOCK_NOTIFICATION_DURATION_MS);
    }

    final android.app.NotificationManager notificationManager =
      (android.app.NotificationManager) mApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    if(notificationManager != null)
    {
      final NotificationDetails details = mNotificationDetailsProvider.getNotificationDetails(reader);
      final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mApplicationContext, details.getNotificationChannel())
          .setSmallIcon(details.getIcon())
          .setPriority(NotificationCompat.PRIORITY_HIGH)
          .setContentTitle(details.getTitle())
          .setDefaults(Notification.DEFAULT_ALL)
          .setContentText(details.getBody());
      final PendingIntent pendingIntent = details.getNotificationIntent();
      if (pendingIntent != null)
      {
        mBuilder.setContentIntent(pendingIntent);
      }
      notificationManager.notify(UNLOCK_NOTIFICATION_ID, mBuilder.build());
    }

    // The system sends ACTION_USER_PRESENT once the user unlocks. The receiver drops itself first,
    // so cancelUnlockNotification finds the field already null.
    mDeviceUnlockedReceiverSubscription = mEnvironment.addBroadcastReceiver(Intent.ACTION_USER_PRESENT, new Action2<Context, Intent>()
    {
      @Override
      public void call(final Context context, final Intent intent)
      {
        if (mDeviceUnlockedReceiverSubscription != null)
        {
          mDeviceUnlockedReceiverSubscription.unsubscribe();
          mDeviceUnlockedReceiverSubscription = null;
        }
        cancelUnlockNotification(true);
      }
    });
    // On timeout, after 10 s with no unlock the request ends with false. This is observed on the
    // main thread because cancelUnlockNotification checks for it.
    mUnlockTimeoutSubscription = Observable.timer(UNLOCK_NOTIFICATION_DURATION_MS, TimeUnit.MILLISECONDS)
        .observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
        .subscribe(new Action1<Long>()
        {
          @Override
          public void call(final Long aLong)
          {
            cancelUnlockNotification(false);
          }
        });
  }
}
