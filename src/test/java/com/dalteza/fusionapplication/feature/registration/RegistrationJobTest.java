package com.dalteza.fusionapplication.feature.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import backend.Session;
import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.data.model.ThemeModel;
import com.dalteza.fusionapplication.feature.menu.FragmentMenu;
import com.dalteza.fusionapplication.feature.walkthrough.WalkthroughActivity;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** The first start of the app, and registering to a building from it. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    /** An unregistered start shows the walkthrough, then the client's buildings to choose from. */
    @Test
    public void firstStartOffersTheClientsBuildings() {
        Activity walkthrough = AppStart.launch();
        assertTrue(walkthrough instanceof WalkthroughActivity);
        // The next page has no picture: it shows none, not the first page's.
        ImageView picture = walkthrough.findViewById(R.id.walkthrough_image);
        assertTrue(AppStart.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50)); // Picasso hands its pictures over after a delay
            return picture.getDrawable() != null;
        }, 5000));
        walkthrough.findViewById(R.id.walkthrough_next).performClick();
        assertEquals("Book and order", ((TextView) walkthrough.findViewById(R.id.walkthrough_title)).getText().toString());
        assertNull(picture.getDrawable());

        walkthrough.findViewById(R.id.walkthrough_skip).performClick();
        Activity client = AppStart.next(walkthrough);
        AppStart.waitFor(() -> false, 300);

        assertTrue(client instanceof ClientActivity);
        Spinner buildings = client.findViewById(R.id.spinner_building);
        assertEquals("Harbour House", buildings.getAdapter().getItem(0));
        // The chosen building reads in the theme's text colour, not white on the light screen.
        assertTrue(AppStart.waitFor(() -> buildings.getSelectedView() instanceof TextView, 3000));
        ThemeModel theme = UiUtils.getSessionCache(client).getThemeModel();
        assertEquals("Harbour House", ((TextView) buildings.getSelectedView()).getText().toString());
        assertEquals(theme.textColor.intValue(), ((TextView) buildings.getSelectedView()).getCurrentTextColor());
        assertNotEquals(theme.backgroundColor.intValue(), ((TextView) buildings.getSelectedView()).getCurrentTextColor());
        // The title and labels read on the background the screen gets (the theme's), below the action bar.
        int background = ((ColorDrawable) client.findViewById(R.id.mainLayout).getBackground()).getColor();
        for (int id : new int[] {R.id.registrationTitle, R.id.dummy_state}) {
            TextView label = client.findViewById(id);
            assertTrue(label.isShown() && ColorUtils.calculateContrast(label.getCurrentTextColor(), background) > 4.5);
        }
        int[] title = new int[2];
        client.findViewById(R.id.registrationTitle).getLocationInWindow(title);
        assertTrue(title[1] >= ((AppCompatActivity) client).getSupportActionBar().getHeight());
    }

    /** Building PIN, tenant, tenancy PIN and personal details register the user and open home. */
    @Test
    public void registeringWithThePinsOpensHome() {
        FragmentActivity home = AppStart.home();

        assertTrue(home instanceof MainActivity);
        assertTrue(AppStart.shown(home, R.id.content) instanceof FragmentMenu);
        String token = UiUtils.getSessionCache(home).getToken();
        Session session = AppStart.backend().state().sessionFor(token);
        assertEquals("101", session.buildingId());
        assertEquals("1001", session.tenantId());
        assertEquals("jamie.rivera@northwind.example", session.profile().get("email").getAsString());
        assertEquals("Jamie Rivera", UiUtils.getSessionCache(home).getUserModel().name);
    }

    /** The user leaves the personal details screen while the registration is sent; its answer still starts the app again. */
    @Test
    public void leavingPersonalDetailsWhileRegisteringStillRegisters() {
        FragmentActivity home = AppStart.home();
        ActivityController<ActivityPersonalDetails> details = Robolectric.buildActivity(ActivityPersonalDetails.class, ActivityPersonalDetails.getIntent(home, 0)).setup();
        java.util.List<EditText> fields = AppStart.views(details.get(), EditText.class);
        fields.get(0).setText("Jamie");
        fields.get(1).setText("Rivera");
        fields.get(2).setText("jamie.rivera@northwind.example");
        fields.get(3).setText("7700900456");
        AppStart.views(details.get(), Button.class).get(0).performClick();
        details.pause().stop();
        assertTrue(AppStart.waitFor(() -> details.get().isFinishing(), 5000));
    }
}
