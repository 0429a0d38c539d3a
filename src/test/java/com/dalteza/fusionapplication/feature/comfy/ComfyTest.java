/*
 * Opens the comfort screen, waits for the floor plan to show, then calls the plan's click listener
 * directly with an image point, as a tap would. The point is accepted once the action buttons
 * appear; pressing too hot must add a report to the backend's comfyReports list, and the result
 * view must say the place feels too hot.
 */
package com.dalteza.fusionapplication.feature.comfy;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.touchableimage.TouchableImage;
import com.dalteza.fusionapplication.feature.comfy.main.ComfyFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.lang.reflect.Field;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on the floor plan sets the user's place, and "too hot" is reported there (getFloorplan, integration comfy). */
@RunWith(RobolectricTestRunner.class)
public class ComfyTest {

    @Test
    public void tooHotIsReportedAtTheTappedPlace() throws Exception {
        BackendServer backend = AppStart.backend();
        // Counting first lets the final check pass however many reports earlier work left in the
        // same backend.
        int reports = backend.state().comfyReports.size();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("comfy", UiUtils.findMenuModel(main, "comfy"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof ComfyFragment, 5000));
        View screen = shown[0].requireView();
        TouchableImage plan = screen.findViewById(R.id.map_image);
        assertTrue(AppStart.waitFor(() -> plan.getVisibility() == View.VISIBLE, 10000));

        // the plan reports a tap as a point of the image (no image is fetched under the test)
        Field listener = TouchableImage.class.getDeclaredField("imageClickListener");
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails the
        // test through its throws clause; setAccessible is needed because the field is not public.
        listener.setAccessible(true);
        ((TouchableImage.OnImageClickListener) listener.get(plan)).onImageClick(new Point(500, 350));
        View actions = screen.findViewById(R.id.action_layout);
        // Up to ten seconds is allowed because the actions show only after the tapped point is
        // handled.
        assertTrue(AppStart.waitFor(() -> actions.getVisibility() == View.VISIBLE, 10000));
        screen.findViewById(R.id.btn_too_hot).performClick();
        // A larger size, not an exact one, is required, so one extra report is enough.
        assertTrue(AppStart.waitFor(() -> backend.state().comfyReports.size() > reports, 10000));
        // the result screen tells the user what was reported
        assertTrue(AppStart.waitFor(() -> main.findViewById(R.id.comfy_response) != null
                && ((TextView) main.findViewById(R.id.comfy_response)).getText().toString().contains("feels too hot"), 5000));
    }
}
