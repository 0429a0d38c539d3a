package com.dalteza.fusionapplication.utility.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app tracks is queued on the phone (host_analytics.json) and uploaded with
 * putAnalyticsEvents when the app comes back to the foreground (ApplicationObserver).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadJobTest {

    @Test
    public void aTrackedTapIsUploadedWhenTheAppReturns() {
        BackendServer backend = AppStart.backend();
        FragmentActivity home = AppStart.home();
        assertTrue(AppStart.waitFor(() -> home.findViewById(R.id.home_quick_links).isShown(), 5000));
        home.findViewById(R.id.quick_link_icon1).performClick();
        File queue = new File(home.getExternalFilesDir(null), "host_analytics.json");
        assertTrue(queue.exists());

        // The user leaves the app and comes back: the process lifecycle goes to the background and returns.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        // The uploaded events leave the queue; one tracked while the upload was on its way stays for the next.
        assertTrue(AppStart.waitFor(() -> !queued(queue).contains("\"quicklink_tapped\""), 5000));
        List<JsonObject> tapped = backend.state().analytics.stream()
                .filter(e -> "quicklink_tapped".equals(e.get("eventName").getAsString()))
                .filter(e -> e.get("params").getAsJsonObject().get("quicklink_action").getAsString().equals("building_info"))
                .collect(Collectors.toList());
        assertFalse(tapped.isEmpty());
        assertEquals("1", tapped.get(tapped.size() - 1).get("params").getAsJsonObject().get("quicklink_position").getAsString());
        assertTrue(backend.state().analytics.stream().anyMatch(e -> "AnalyticsEventBackground".equals(e.get("eventName").getAsString())));
    }

    @Test
    public void aTapIsQueuedWhenAnEarlierWriteWasCutShort() throws Exception {
        FragmentActivity home = AppStart.home();
        assertTrue(AppStart.waitFor(() -> home.findViewById(R.id.home_quick_links).isShown(), 5000));
        File queue = new File(home.getExternalFilesDir(null), "host_analytics.json");
        // the phone stopped half way through writing the queue
        Files.write(queue.toPath(), "[{\"eventName\":\"quicklink_tap".getBytes());
        home.findViewById(R.id.quick_link_icon1).performClick();
        assertTrue(queued(queue).contains("\"quicklink_tapped\""));
    }

    private static String queued(File queue) {
        try {
            return queue.exists() ? new String(Files.readAllBytes(queue.toPath())) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
