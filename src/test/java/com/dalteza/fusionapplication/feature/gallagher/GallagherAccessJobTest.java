/*
 * Runs the building access tile against a credential cloud server, whose URL reaches the app
 * through a system property. The test gives the package a signing certificate, enters an
 * invitation code and waits until the credentials fragment lists a credential item. It then checks
 * that the cloud registered that item's id. Finally it clears the session's access flag and
 * reopens the action to reach the request-access screen. The helpers read the current content
 * fragment, find the first credential item in its adapter, force a layout so that rows are bound,
 * and poll with a looper clock that keeps pace with real time.
 */
package com.dalteza.fusionapplication.feature.gallagher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.gallagher.credentials.GallagherCredentialsFragment;
import com.dalteza.fusionapplication.feature.gallagher.invitation.GallagherInvitationFragment;
import com.dalteza.fusionapplication.feature.mobileaccess.requestaccess.MobileAccessRequestAccessFragment;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.feature.mobileaccess.items.CredentialItem;

import gallagherserver.GallagherCloudServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.adapter.ItemAdapter;

/**
 * From the home tile, a user without a Gallagher-style credential gets the invitation screen,
 * enters the code of the invitation e-mail, the credential registers with the credential cloud and
 * the list shows it; a tenant without Gallagher access gets Request access.
 */
@RunWith(RobolectricTestRunner.class)
public class GallagherAccessJobTest {

    @Test
    public void invitationCodeRegistersACredentialThatTheListShows() throws Exception {
        GallagherCloudServer cloud = GallagherCloudServer.start(0);
        try {
            // Set before home() so the URL is in place when the tile opens.
            System.setProperty("gallagher.serverUrl", cloud.url());
            Application app = RuntimeEnvironment.getApplication();
            // The FIDO facet id is the hash of the app's signing certificate, which a device has.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
            MainActivity main = (MainActivity) AppStart.home();
            AppStart.openTile(main, "Building access");

            // Without a credential the tile opens the invitation screen.
            View invitation = shown(main, GallagherInvitationFragment.class);
            assertEquals(app.getString(R.string.gallagher_invitation_caption),
                    ((TextView) invitation.findViewById(R.id.tvMessage)).getText().toString());
            ((EditText) invitation.findViewById(R.id.etInvitationCode)).setText("HH42WELCOME");
            invitation.findViewById(R.id.btnRegister).performClick();

            // The wait needs both the credentials fragment and a credential item in its adapter.
            assertTrue(waitFor(() -> current(main) instanceof GallagherCredentialsFragment
                    && credential(current(main)) != null));
            // Exactly one credential exists, since the invitation code was sent once.
            assertEquals(1, cloud.state().credentials().size());
            CredentialItem shown = credential(current(main));
            // Checks the listed item's id against the cloud's records, tying the row to the
            // server-side registration.
            assertTrue(cloud.isRegistered(shown.getId()));
            assertEquals("Harbour House", shown.getTitle());
            RecyclerView list = current(main).requireView().findViewById(R.id.credentialsList);
            // RecyclerView binds rows only during layout, so each poll forces one with laidOut
            // until a title view exists.
            assertTrue(waitFor(() -> laidOut(list).findViewById(R.id.credentialTitle) != null));
            assertEquals("Harbour House", ((TextView) list.findViewById(R.id.credentialTitle)).getText().toString());
            // The list's action row: its buttons say what they do.
            assertEquals("Contact support", ((TextView) list.findViewById(R.id.bleAction)).getText().toString());
            assertEquals("Add an access card", ((TextView) list.findViewById(R.id.locationPermissionAction)).getText().toString());

            // A tenant the backend gives no Gallagher access: the tile offers Request access.
            UiUtils.getSessionCache(app).getBuildingData().isGallagherUser = false;
            main.startFragmentOnAction("gallagher_building_access", null, null);
            View request = shown(main, MobileAccessRequestAccessFragment.class);
            // The message is the first child of the fragment's root view, which is cast to
            // ViewGroup.
            assertEquals("Mobile access is not enabled for your account yet.",
                    ((TextView) ((ViewGroup) request).getChildAt(0)).getText().toString());
        } finally {
            // In finally, so the server is stopped even when an assertion fails.
            cloud.stop();
        }
    }

    /**
     * Returns null while the view or adapter is missing, so it can be polled; otherwise it returns
     * the first CredentialItem among the adapter's items, skipping items of other types.
     */
    private static CredentialItem credential(Fragment list) {
        RecyclerView rows = list.getView() == null ? null : list.getView().findViewById(R.id.credentialsList);
        if (rows == null || rows.getAdapter() == null) return null;
        return (CredentialItem) ((ItemAdapter) rows.getAdapter()).getItems().stream()
                .filter(item -> item instanceof CredentialItem).findFirst().orElse(null);
    }

    private static RecyclerView laidOut(RecyclerView rows) {
        // A measure spec of 0 is UNSPECIFIED mode with size 0 for both axes; the layout then gives
        // a fixed 1080 by 1920 frame so that rows get bound.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static View shown(MainActivity main, Class<? extends Fragment> screen) {
        // The screen class's simple name is the failure message.
        assertTrue(screen.getSimpleName(), waitFor(() -> screen.isInstance(current(main)) && current(main).getView() != null));
        return current(main).requireView();
    }

    /** Lets the main looper's clock follow the wall clock, as the SDK's delayed work needs. */
    private static boolean waitFor(BooleanSupplier condition) {
        // Up to 750 rounds, each advancing the looper 20 ms and sleeping 20 ms, gives 15000 ms of
        // looper time. The condition is checked after each advance, so even a condition that is
        // already true costs one 20 ms step.
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
