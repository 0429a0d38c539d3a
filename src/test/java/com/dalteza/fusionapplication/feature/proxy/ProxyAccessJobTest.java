/*
 * Drives the e-mail-code sign-in through the real screens against a local proxy server. The test
 * starts the server, points the SDK property at it, wires Room's invalidation service and an
 * internet-capable network, and then opens the home tile. Control passes from the registration
 * screen to the PIN screen and on to the cards screen. At each step, shown waits until that
 * fragment fills the content container. The code is read back from the server with lastCodeFor, so
 * the register click must come before the test polls for it.
 */
package com.dalteza.fusionapplication.feature.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.MultiInstanceInvalidationService;

import co.rallaro.sdk.ProxySDK;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.feature.mobileaccess.items.CredentialItem;
import com.dalteza.fusionapplication.feature.proxy.authentication.ProxyAuthenticationFragment;
import com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsFragment;
import com.dalteza.fusionapplication.feature.proxy.registration.ProxyRegistrationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import proxyserver.ProxyServer;
import ui.adapter.ItemAdapter;

/**
 * From the home tile, a Proxy-style user of building 101 not yet signed in asks for the e-mail
 * code, enters a wrong one (the screen says so) and then the code as the PIN, and the cards screen
 * shows the user's card, signed in to the Proxy-style servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyAccessJobTest {
    @Test
    public void emailCodeSignsTheUserInAndShowsTheCard() throws Exception {
        ProxyServer proxy = new ProxyServer().start();
        try {
            // The property is set before the app is started, so anything that reads it during
            // startup already sees the local server's URL.
            System.setProperty("proxy.sdk.url", proxy.url());
            Application app = RuntimeEnvironment.getApplication();
            // The SDK's databases bind Room's invalidation service, and it sends only while a
            // network with internet is up.
            MultiInstanceInvalidationService invalidation = Robolectric.setupService(MultiInstanceInvalidationService.class);
            // Hands the binder of the service created just above to bindService calls for that
            // component, so the binding connects within the test process.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultiInstanceInvalidationService.class),
                    invalidation.onBind(new Intent(app, MultiInstanceInvalidationService.class)));
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
            shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Attaches the internet capability to the network that is currently active instead of
            // creating a new one.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);

            MainActivity main = (MainActivity) AppStart.home();
            AppStart.openTile(main, "Mobile pass");

            View registration = shown(main, ProxyRegistrationFragment.class);
            String email = ((TextView) registration.findViewById(R.id.email)).getText().toString();
            assertEquals("jamie.rivera@northwind.example", email);
            // The registration screen must offer exactly these two controls, in this order.
            assertEquals(List.of("registerButton", "authenticationButton"), AppStart.shownControls(registration));
            registration.findViewById(R.id.registerButton).performClick();
            View pin = shown(main, ProxyAuthenticationFragment.class);
            assertEquals(List.of("etPinEntry", "btnContinue"), AppStart.shownControls(pin));
            // Succeeds only once the register click has reached the server and the server has
            // issued a code for this address.
            assertTrue(AppStart.waitFor(() -> proxy.lastCodeFor(email) != null, 10000));
            // A wrong code says so; the e-mailed one signs in.
            String code = proxy.lastCodeFor(email);
            ((EditText) pin.findViewById(R.id.etPinEntry)).setText(code.equals("000000") ? "111111" : "000000");
            // The wrong entry differs from the issued code by construction: a code of 123456 gets
            // 000000, and only a code of 000000 gets 111111.
            pin.findViewById(R.id.btnContinue).performClick();
            // The invalid-PIN card can appear only after the answer comes back, so the test waits
            // for it instead of checking at once.
            assertTrue(AppStart.waitFor(() -> pin.findViewById(R.id.cvInvalidPIN).getVisibility() == View.VISIBLE, 10000));
            assertEquals("Incorrect PIN. Please try again.", ((TextView) pin.findViewById(R.id.tvPinError)).getText().toString());
            ((EditText) pin.findViewById(R.id.etPinEntry)).setText(code);
            pin.findViewById(R.id.btnContinue).performClick();

            RecyclerView cards = shown(main, ProxyCardsFragment.class).findViewById(R.id.cardsList);
            // Checked as soon as the cards screen has a view, so the SDK must already count the
            // user as signed in by then.
            assertTrue(ProxySDK.isAuth());
            // The adapter and its items can arrive after the screen is shown, so the test polls
            // until at least one credential item is present.
            assertTrue(AppStart.waitFor(() -> cards.getAdapter() != null && ((ItemAdapter) cards.getAdapter()).getItems()
                    .stream().anyMatch(item -> item instanceof CredentialItem), 5000));
            CredentialItem card = (CredentialItem) ((ItemAdapter) cards.getAdapter()).getItems().stream()
                    .filter(item -> item instanceof CredentialItem).findFirst().get();
            UserModel user = UiUtils.getSessionCache(app).getUserModel();
            assertEquals(user.firstName + " " + user.lastName, card.getTitle());
            // A RecyclerView creates its rows only on layout. Measuring with 0 (UNSPECIFIED, size
            // 0) and laying out at 1080 by 1920 makes the first card's title view findable.
            cards.measure(0, 0);
            cards.layout(0, 0, 1080, 1920);
            assertEquals("Jamie Rivera", ((TextView) cards.findViewById(R.id.credentialTitle)).getText().toString());
        } finally {
            proxy.stop();
        }
    }

    /**
     * Returns the view of the fragment in the content container once it is of the given class and
     * has a view. A timeout fails with the class's simple name. While the container is empty,
     * current gives null, isInstance(null) is false, and the wait simply continues.
     */
    private static View shown(MainActivity main, Class<? extends Fragment> screen) {
        assertTrue(screen.getSimpleName(), AppStart.waitFor(() -> screen.isInstance(current(main)) && current(main).getView() != null, 10000));
        return current(main).requireView();
    }

    /**
     * The fragment in the main content container, or null when none is attached.
     */
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
