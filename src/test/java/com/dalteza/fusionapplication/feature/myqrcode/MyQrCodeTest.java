/*
 * Two tests open the QR screens from the home activity and wait for their image views to receive a
 * drawable. One starts the "my_profile" action directly and checks the caption shown under the
 * code. The other opens a tile by its label, checks the screen's title, subtitle and hidden
 * contact button, then taps refresh and expects a different drawable.
 */
package com.dalteza.fusionapplication.feature.myqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.qrdisplay.QrDisplayFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalteza.fusionapplication.feature.menu.HomeJobTest.text;

/** The user's QR pass (getQrCode) and the building's access QR (getMobileAccess), each drawn from the code the backend issues. */
@RunWith(RobolectricTestRunner.class)
public class MyQrCodeTest {

    @Test
    public void theUsersQrPassIsShown() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("my_profile", UiUtils.findMenuModel(main, "my_profile"), null);
        // A one-element array lets the waiting lambda keep the fragment it found, because a lambda
        // can only capture effectively final locals.
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentMyQRCode, 5000));
        ImageView qr = shown[0].requireView().findViewById(R.id.ivQR);
        // The drawable arrives after the fragment appears, so it gets its own, longer wait.
        assertTrue(AppStart.waitFor(() -> qr.getDrawable() != null, 10000));
        assertNotNull(text(shown[0].requireView(), "Show this code at Harbour House"));
    }

    /** The Access QR tile shows the building's access code for this user; refresh issues a new one. */
    @Test
    public void theAccessQrTileShowsTheBuildingsCodeAndRenewsIt() {
        MainActivity main = (MainActivity) AppStart.home();
        AppStart.openTile(main, "Access QR");
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = AppStart.shown(main, R.id.content)) instanceof QrDisplayFragment, 5000));
        View screen = shown[0].requireView();
        ImageView qr = screen.findViewById(R.id.qrCodeView);
        assertTrue(AppStart.waitFor(() -> qr.isShown() && qr.getDrawable() != null, 10000));
        assertNotNull(text(screen, "Access QR"));
        assertEquals("Harbour House", ((TextView) screen.findViewById(R.id.titleLabel)).getText().toString());
        assertEquals("Jamie Rivera", ((TextView) screen.findViewById(R.id.subtitleLabel)).getText().toString());
        // On this screen the contact button must be GONE, not merely invisible.
        assertEquals(View.GONE, screen.findViewById(R.id.contactBtn).getVisibility());

        // The comparison that follows is by reference, so any new Drawable object passes, even one
        // that shows the same code.
        Drawable first = qr.getDrawable();
        screen.findViewById(R.id.refreshBtn).performClick();
        assertTrue(AppStart.waitFor(() -> qr.isShown() && qr.getDrawable() != first, 10000));
    }
}
