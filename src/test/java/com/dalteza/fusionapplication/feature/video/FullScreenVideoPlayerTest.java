/*
 * Tests the full-screen video player as a screen inside MainActivity's content container launches
 * it. The first test launches the player at position 4200 and builds the activity from the intent
 * MainActivity started for a result. It toggles the volume button twice, leaves full screen, and
 * hands the player's result back to MainActivity so the launch callback receives the position. The
 * second test recreates MainActivity before any result arrives and delivers the result to the new
 * instance. It checks that the callback passed to launch still runs.
 */
package com.dalteza.fusionapplication.feature.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;

import java.time.Duration;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The full-screen video player a screen opens: sound off and on, and leaving full screen hands the position back. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoPlayerTest {

    @Test
    public void thePlayerTogglesSoundAndHandsBackItsPosition() {
        MainActivity main = (MainActivity) AppStart.home();
        // Starts at -1, so a callback that never runs fails the last assertion.
        long[] returned = {-1};
        // 4200L is the start position that the last assertion expects back; the callback writes
        // the position it is handed into returned and returns Unit because it is a Kotlin function
        // type.
        FullScreenVideoPlayerActivity.Companion.launch(AppStart.shown(main, R.id.content), 4200L, 0.6f, false, "intro",
                AppStart.backend().url() + "files/intro.mp4", new Bundle(), position -> {
                    returned[0] = position;
                    return Unit.INSTANCE;
                });
        // Robolectric records the start instead of running it, so the player activity is built by
        // hand from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity player = Robolectric.buildActivity(FullScreenVideoPlayerActivity.class, started.intent).setup().get();
        // Advances the main looper 200 ms so work the player posts there has run before its
        // buttons are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ImageButton volume = player.findViewById(R.id.exo_volume);
        ImageButton exit = player.findViewById(R.id.exo_full_screen);
        assertTrue(volume.isShown() && exit.isShown());
        // getCreatedFromResId names the drawable resource the button currently shows; sound starts
        // on, and each click flips it.
        assertEquals(R.drawable.ic_volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
        volume.performClick();
        assertEquals(R.drawable.ic_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        // Sound off and leaving full screen do not look alike.
        Bitmap off = ((BitmapDrawable) volume.getDrawable()).getBitmap(), leave = ((BitmapDrawable) exit.getDrawable()).getBitmap();
        // Only the single centre pixel of each bitmap is compared, for example (24, 24) in a 48x48
        // icon.
        assertNotEquals(off.getPixel(off.getWidth() / 2, off.getHeight() / 2), leave.getPixel(leave.getWidth() / 2, leave.getHeight() / 2));
        volume.performClick();
        assertEquals(R.drawable.ic_volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());

        exit.performClick();
        // Leaving full screen finishes the player; the result it set is read from its shadow
        // below.
        assertTrue(player.isFinishing());
        // The finished player's result code and intent are passed to MainActivity here, because
        // Robolectric does not deliver them by itself; MainActivity then invokes the launch
        // callback.
        shadowOf(main).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(4200L, returned[0]);
    }

    @Test
    public void thePositionIsHandedBackWhenTheScreenTurnedWhileThePlayerWasOpen() {
        MainActivity main = (MainActivity) AppStart.home();
        long[] returned = {-1};
        FullScreenVideoPlayerActivity.Companion.launch(AppStart.shown(main, R.id.content), 0L, 1f, false, "intro",
                AppStart.backend().url() + "files/intro.mp4", new Bundle(), position -> {
                    returned[0] = position;
                    return Unit.INSTANCE;
                });
        // Only the request code is kept, because the result must reach whichever MainActivity
        // instance exists after the recreation.
        int requestCode = shadowOf(main).getNextStartedActivityForResult().requestCode;
        main.recreate();
        // recreate destroys this instance; waitFor polls until isDestroyed holds.
        assertTrue(AppStart.waitFor(main::isDestroyed, 5000));
        // Finds the new instance as the first resumed MainActivity the lifecycle monitor reports;
        // get() throws if none is resumed.
        Activity turned = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof MainActivity).findFirst().get();
        // RESULT_OK with 4200 under KEY_VIDEO_POSITION and the original request code; returned
        // only becomes 4200 if the callback given before the recreation is reached from the new
        // instance.
        shadowOf(turned).callOnActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra(FullScreenVideoPlayerActivity.KEY_VIDEO_POSITION, 4200L));
        assertEquals(4200L, returned[0]);
    }
}
