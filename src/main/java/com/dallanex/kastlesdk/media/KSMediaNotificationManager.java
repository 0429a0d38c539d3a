/*
 * Plays a notification tone and/or a vibration for a numeric notification type, filtered by the
 * user's sound and vibrate preferences and by the device ringer mode. A single eagerly created
 * instance holds the AudioManager and Vibrator, fetched lazily from the first usable context, and
 * caches one MediaPlayer per notification type. playNotification is synchronized and drives the
 * other methods; any exception inside it is logged rather than thrown.
 */
package com.dallanex.kastlesdk.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.ArrayMap;

import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;

public class KSMediaNotificationManager {
    private AudioManager audioManager;
    private Vibrator vibrator;
    /**
     * MediaPlayer cache keyed by notification type, created on first use in getPlayer and reused
     * for later notifications of the same type.
     */
    private ArrayMap<Integer, MediaPlayer> mediaPlayers;
    private final static String TAG = KSMediaNotificationManager.class.getCanonicalName();
    private static KSMediaNotificationManager instance = new KSMediaNotificationManager();

    public static KSMediaNotificationManager getInstance(){
        return instance;
    }

    private boolean isVibrateEnabled() {
        return KSUserPreferenceUtil.getVibrateEnabled();
    }

    private void vibrate() {
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API 26 and later take a VibrationEffect; older versions use the duration-only
                // overload.
                vibrator.vibrate(VibrationEffect.createOneShot(KSBLEConstants.VIBRATION_DURATION, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(KSBLEConstants.VIBRATION_DURATION);
            }
        }
    }

    public synchronized void playNotification(Context context, int ringerNotificationType) {
        if (context == null) return;

        try {
            boolean isSoundEnabled = isSoundEnabled();
            boolean isVibrateEnabled = isVibrateEnabled();

            //no sound and vibration depending on ringer mode
            //silent mode - no vibration and tone
            //vibrate mode - vibration only
            //normal - tone and vibration both
            if (audioManager == null) {
                initAudioManager(context);
            }

            if (audioManager == null || audioManager == null) {
                return;
            }

            // Ringer mode narrows the preferences: silent turns both off, vibrate turns sound off,
            // and any other mode keeps the preference values.
            int mode = audioManager.getRingerMode();
            switch (mode) {
                case AudioManager.RINGER_MODE_SILENT:
                    isVibrateEnabled = false;
                    isSoundEnabled = false;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    isSoundEnabled = false;
                    break;
                default:
                    break;
            }

            if (!isSoundEnabled && !isVibrateEnabled) {
                return;
            }

            // Type 7 skips creating the vibrator, so for that type vibrate only runs if an earlier
            // call of another type already created it.
            if (isVibrateEnabled && ringerNotificationType != 7 && vibrator == null) {
                initVibrator(context);
            }

            if (isSoundEnabled) {
                // With sound enabled, type 7 neither plays a sound nor vibrates; trace: normal
                // mode, both preferences on, type 7 sets isVibrateEnabled false and skips
                // playSound, so the call does nothing.
                if (ringerNotificationType == 7) {
                    isVibrateEnabled = false;
                }

                if (ringerNotificationType != 7) {
                    playSound(context, ringerNotificationType);
                }
            }

            if (isVibrateEnabled) vibrate();
        } catch (Exception e) {
            KSLogger.exception(null, TAG, e);
        }
    }

    private synchronized void initAudioManager(Context context) {
        if (context == null) {
            return;
        }

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private MediaPlayer getPlayer(int ringerNotificationType, Context context) {
        if (mediaPlayers == null) {
            mediaPlayers = new ArrayMap<>();
        }

        MediaPlayer player = mediaPlayers.get(ringerNotificationType);
        if (player == null && context != null) {
            //create player based on ringer notification type
            switch (ringerNotificationType) {
                // Only type 3 has a sound resource; other types get no player and play nothing.
                case 3:
                    //to add media files for new ringer notification type, add the case here
                    player = MediaPlayer.create(context, R.raw.sound_character_written);
                    break;
                default:
                    break;
            }
        }

        // Storing the player in the map keeps one instance per type, so repeated notifications
        // reuse it.
        if (player != null) {
            mediaPlayers.put(ringerNotificationType, player);
        }

        return player;
    }

    private void playSound(Context context, int ringerNotificationType) {
        MediaPlayer player = getPlayer(ringerNotificationType, context);
        // A player still sounding from an earlier notification is left to finish rather than
        // restarted.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    private synchronized void initVibrator(Context context) {
        if (context == null) {
            return;
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private boolean isSoundEnabled(){
        return KSUserPreferenceUtil.getSoundEnabled();
    }
}
