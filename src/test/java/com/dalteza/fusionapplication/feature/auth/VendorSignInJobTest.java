/*
 * Runs the vendor sign-in through the app's screens. It opens the food and beverage list, taps a
 * vendor row and takes the sign-in activity that the row starts for a result. It then drives
 * AppAuth's activities by hand, fetching the sign-in page over HTTPS with redirects off and
 * replaying the Location header as the redirect intent. Setup starts an AuthServer with a keystore
 * from test resources and one registered client, publishes its issuer in a system property, makes
 * HttpsURLConnection trust that keystore and registers a browser package. Teardown undoes each of
 * these steps. The returned token must belong to the registered client and match what a new
 * AuthManager reports.
 */
package com.dalteza.fusionapplication.feature.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.ordering.vendordetails.RitualAuthActivity;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import authserver.AuthServer;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * A vendor that orders through its own provider (integrations.ritual) signs the user in with
 * AuthActivity/AuthManager's AppAuth code flow (discovery -> authorize in the browser -> redirect ->
 * code exchange with PKCE and the client secret) against the sign-in stand-in; the screen returns
 * the provider's access token, and the signed-in state is kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorSignInJobTest {

    private AuthServer provider;
    /**
     * Holds the default socket factory in effect before setup so teardown can restore it. Without
     * that, later tests would keep trusting only the test keystore.
     */
    private SSLSocketFactory platformSockets;

    @Before
    public void setUp() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("authserver_loopback.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        // addClient registers the client id and secret for the vendor's sign-in; clientOf later
        // maps an issued token back to that id.
        provider = new AuthServer(keys, "changeit".toCharArray()).addClient("quay-kitchen", "quay-kitchen-secret").start();
        // The issuer is passed through this system property and cleared again in teardown.
        System.setProperty("ritual.authServer", provider.issuer());
        // The phone trusts the provider's certificate and has a browser for the sign-in page.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        // A null key-manager argument means no client certificate is offered; only trust is
        // configured.
        tls.init(null, trust.getTrustManagers(), null);
        platformSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Applies to HttpsURLConnection instances created from now on, including AppAuth's
        // discovery and token requests and the test's own page fetch.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // AppAuth needs an installed browser to open the authorization page in.
        installBrowser();
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(platformSockets);
        System.clearProperty("ritual.authServer");
        provider.stop();
    }

    @Test
    public void theVendorsProviderSignsTheUserIn() throws Exception {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("food_and_beverage", UiUtils.findMenuModel(main, "food_and_beverage"), null);
        // The vendor list loads asynchronously, so this waits up to ten seconds for the row.
        assertTrue(AppStart.waitFor(() -> row(main, "Quay Kitchen") != null, 10000));
        // The vendors' terms that the list asks for are left unanswered here.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        row(main, "Quay Kitchen").performClick();

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The array lets the polling lambda hand back the intent it found.
        assertTrue(AppStart.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 5000));
        // Robolectric only records starts, so AppStart.start launches the recorded intent as a
        // real activity.
        Activity signIn = AppStart.start(started[0].intent);
        assertTrue(signIn instanceof RitualAuthActivity);

        // The provider's configuration is fetched, then AppAuth opens the sign-in page in the browser.
        assertTrue(AppStart.waitFor(() -> (started[0] = shadowOf(signIn).getNextStartedActivityForResult()) != null, 10000));
        // The management activity is built from the intent the sign-in screen asked to start.
        // Setting it up makes it start the browser intent read on the next line.
        ActivityController<AuthorizationManagementActivity> flow =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, started[0].intent).setup();
        Uri page = shadowOf(flow.get()).getNextStartedActivity().getData();
        // The test plays the browser and fetches the page itself. Redirects are off so the 302 and
        // its Location, the app's redirect address, can be read.
        HttpsURLConnection browser = (HttpsURLConnection) new URL(page.toString()).openConnection();
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        Uri back = Uri.parse(browser.getHeaderField("Location"));

        // The provider sends the browser back to the app's redirect address.
        Activity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, back)).create().get();
        // Pausing, delivering the receiver's intent as a new intent and resuming mirrors how the
        // management activity gets the response when it comes back to the front; it then finishes
        // with a result.
        flow.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        // The management activity's result is handed to the sign-in screen as the answer to the
        // request it started, matched by the same intent.
        shadowOf(signIn).receiveResult(started[0].intent, shadowOf(flow.get()).getResultCode(), shadowOf(flow.get()).getResultIntent());

        // The code is exchanged for tokens; the screen hands the access token back.
        assertTrue(AppStart.waitFor(signIn::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        String token = shadowOf(signIn).getResultIntent().getStringExtra(RitualAuthActivity.EXTRA_ACCESS_TOKEN);
        // clientOf ties the returned token to the registered client id, showing the code exchange
        // used that client.
        assertEquals("quay-kitchen", provider.clientOf(token));
        AuthManager.ProviderProfile profile = signIn.getIntent().getParcelableExtra(AuthActivity.EXTRA_PROVIDER);
        assertNotNull(profile);
        // A new AuthManager over the same profile must read back the same token.
        assertEquals(token, new AuthManager(signIn, profile).getAccessToken());
    }

    /** The vendor list's row that shows the name. */
    private static View row(MainActivity main, String name) {
        // Climbs from each matching text view through its parents to the vendorRow container, so
        // the click goes to the row and not its label. contentEquals compares against the
        // CharSequence directly.
        for (TextView text : AppStart.views(main, TextView.class)) {
            if (!name.contentEquals(text.getText())) continue;
            for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getId() == R.id.vendorRow) return v;
            }
        }
        return null;
    }

    private static void installBrowser() {
        String pkg = "org.example.browser";
        PackageInfo browser = new PackageInfo();
        browser.packageName = pkg;
        browser.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(browser);
        ComponentName page = new ComponentName(pkg, pkg + ".BrowserActivity");
        packages.addActivityIfNotPresent(page);
        // Matches VIEW intents for http and https with the browsable and default categories, the
        // form a web browser registers for.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(page, filter);
    }
}
