/*
 * Runs the SDK's e-mail-code sign-in end to end under Robolectric, against a ProxyServer that
 * starts once for the class and whose URL reaches the SDK through the proxy.sdk.url system
 * property. Each test calls startSdk first, which sets up Room's invalidation service and an
 * internet-capable network before init. Asynchronous SDK calls go through await, and the screen
 * test polls with waitUntil. Both run the main looper every 10 ms for at most 10 s, because the
 * SDK posts its callbacks there. The server's lastCodeFor gives the code an inbox would receive.
 */
package co.rallaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import co.rallaro.sdk.api.Token;
import co.rallaro.sdk.api.http.ApiCallback;
import co.rallaro.sdk.api.http.OAuthException;
import co.rallaro.sdk.services.NotificationInfo;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import proxyserver.ProxyServer;

/**
 * Sign-in with an e-mail code against the stand-in server: init, verification request, token for
 * the code (and refusal of a wrong code), the signed-in user's profile, token refresh, and
 * revocation; and the same sign-in through the SDK's own screens (AuthActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ProxySignInTest {
    private static final ProxyServer SERVER;

    static {
        // start() can throw a checked exception, which a static initializer may not; wrapping it
        // makes class loading fail, so no test runs without the server.
        try {
            SERVER = new ProxyServer().start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set in the static block, so the property is in place before any test's startSdk calls
        // init.
        System.setProperty("proxy.sdk.url", SERVER.url());
    }

    /**
     * Runs once after every test in the class, matching the single static start.
     */
    @AfterClass
    public static void stopServer() {
        SERVER.stop();
    }

    /** Waits for an asynchronous SDK call, running the main looper its callbacks are posted to. */
    private static <T> T await(java.util.function.Consumer<ApiCallback<T>> call) throws Exception {
        // Holds either the Throwable from onFailure or a one-element array wrapping the success
        // value; the array lets a null result, as with Void calls, still count as an answer, since
        // a null reference means no answer yet.
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                outcome.set(new Object[] {result});
            }

            @Override
            public void onFailure(Throwable t) {
                outcome.set(t);
            }
        });
        // Each pass runs the main looper's queued tasks, where callbacks land, then sleeps 10 ms
        // so background work can go on; the loop gives up after 10 s.
        long deadline = System.currentTimeMillis() + 10_000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object result = outcome.get();
        // A failure becomes an AssertionError carrying the cause, which the wrong-code case
        // catches as its expected outcome.
        if (result instanceof Throwable) {
            throw new AssertionError("call failed", (Throwable) result);
        }
        // Null here can only mean the deadline passed without an answer.
        assertNotNull("no answer", result);
        // Unwraps the array; for Void calls this yields null.
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) result)[0];
        return value;
    }

    @Test
    public void emailCodeSignInRefreshAndRevoke() throws Exception {
        startSdk();
        assertFalse(ProxySDK.isAuth());

        ProxySignInTest.<Void>await(cb -> ProxySDK.requestVerification("ann@example.com", cb));
        String code = SERVER.lastCodeFor("ann@example.com");
        assertNotNull(code);

        try {
            // Picks a code certain to differ from the issued one: 111111 if the issued code is
            // 000000, otherwise 000000.
            ProxySignInTest.<Token>await(cb -> ProxySDK.requestToken(code.equals("000000") ? "111111" : "000000", -1, cb));
            // Not caught by the AssertionError handler below, so a wrong code being accepted fails
            // the test.
            throw new IllegalStateException("a wrong code was accepted");
        } catch (AssertionError expected) {
            assertFalse(ProxySDK.isAuth());
        }

        Token token = ProxySignInTest.<Token>await(cb -> ProxySDK.requestToken(code, -1, cb));
        assertTrue(ProxySDK.isAuth());
        assertNotNull(token.user.id);
        // The returned token must equal the one the SDK's OAuth resolver stored.
        assertEquals(token.accessToken, ProxySDK.getComponent().oAuthResolver().loadToken().accessToken);

        co.rallaro.sdk.api.User me = ProxySignInTest.<co.rallaro.sdk.api.User>await(cb -> ProxySDK.getUser(cb));
        assertEquals(token.user.id, me.id);

        // refreshToken is synchronous and returns the new token directly; the next line checks
        // that the server has stopped accepting the old refresh token.
        Token refreshed = ProxySDK.refreshToken(token.refreshToken);
        assertNotEquals(token.accessToken, refreshed.accessToken);
        assertFalse(SERVER.isRefreshTokenValid(token.refreshToken));
        // Revokes the current refresh token, which after the refresh is the new one, not the
        // original.
        ProxySignInTest.<Void>await(cb -> ProxySDK.revokeToken(cb));
        assertFalse(SERVER.isRefreshTokenValid(refreshed.refreshToken));

        // A refresh token the server no longer knows is refused, and the SDK signs out.
        try {
            ProxySDK.refreshToken(refreshed.refreshToken);
            // As above, this escapes the OAuthException handler, so accepting a revoked token
            // fails the test.
            throw new IllegalStateException("a revoked refresh token was accepted");
        } catch (OAuthException expected) {
            assertFalse(ProxySDK.isAuth());
        }
    }

    /** The SDK's own sign-in screens: Sign in asks for the e-mailed code, which the next page takes; each button shows its word. */
    @Test
    public void signInScreensTakeTheEmailedCode() throws Exception {
        startSdk();
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), co.rallaro.sdk.ui.AuthActivity.class)
                .putExtra(co.rallaro.sdk.ui.AuthActivity.EMAIL_EXTRA, "bo@example.com")
                .putExtra(co.rallaro.sdk.ui.AuthActivity.APP_NAME_EXTRA, "Tenant app");
        // setup() takes the activity through create, start and resume, so the pager's fragments
        // and their views exist.
        co.rallaro.sdk.ui.AuthActivity auth = org.robolectric.Robolectric.buildActivity(co.rallaro.sdk.ui.AuthActivity.class, intent).setup().get();

        android.widget.Button signIn = readable(page(auth, co.rallaro.sdk.ui.fragments.WelcomeFragment.class).findViewById(R.id.sign_in));
        assertEquals("Sign in", signIn.getText().toString());
        signIn.performClick();
        // The click sends the verification request; the server holding a code for the address
        // shows the request arrived.
        assertTrue(waitUntil(() -> SERVER.lastCodeFor("bo@example.com") != null));
        android.view.View verify = page(auth, co.rallaro.sdk.ui.fragments.VerifyFragment.class);
        ((android.widget.EditText) verify.findViewById(R.id.input_code)).setText(SERVER.lastCodeFor("bo@example.com"));
        android.widget.Button done = readable(verify.findViewById(R.id.done));
        assertEquals("Done", done.getText().toString());
        done.performClick();
        assertTrue(waitUntil(ProxySDK::isAuth));
    }

    private static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Uses the same 10 s limit and 10 ms step as await, and checks the condition after each
        // idle so posted callbacks have run; it returns false on timeout, which the caller's
        // assertTrue turns into a failure.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** A page of the sign-in pager, by its fragment class. */
    private static android.view.View page(co.rallaro.sdk.ui.AuthActivity auth, Class<?> type) {
        // Idles first so pending fragment transactions commit before the list is read; only
        // fragments whose view exists count as a page.
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : auth.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /** A button whose word stands out from the button itself: no fill in the colour of its text. */
    private static android.widget.Button readable(android.widget.Button button) {
        android.content.res.ColorStateList fill = androidx.core.view.ViewCompat.getBackgroundTintList(button);
        // Passes when the button has no tint, or when the tint's default colour differs from the
        // current text colour.
        assertTrue("the word is the colour of its button", fill == null || fill.getDefaultColor() != button.getCurrentTextColor());
        return button;
    }

    /** Starts the SDK against the stand-in server, in a process that has internet. */
    private static void startSdk() {
        // The SDK's geofence database binds Room's invalidation service; run it in this process.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The service runs inside the test process, and its binder is registered so that binding
        // to its component name returns it.
        androidx.room.MultiInstanceInvalidationService invalidation =
                org.robolectric.Robolectric.setupService(androidx.room.MultiInstanceInvalidationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, androidx.room.MultiInstanceInvalidationService.class),
                invalidation.onBind(new android.content.Intent(app, androidx.room.MultiInstanceInvalidationService.class)));
        // The SDK sends requests only while a network with internet is up.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Only NET_CAPABILITY_INTERNET is added, then set on the active network.
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        NotificationInfo info = new NotificationInfo.Builder()
                .setTitle("Access").setText("Ready").setNotificationChannelName("Access")
                .setGeoFenceNotificationId(9001).setForegroundServiceNotificationId(9002)
                .setLauncherActivity(co.rallaro.sdk.ui.AuthActivity.class)
                .setColor(R.color.accent).setSmallIcon(R.drawable.ic_person_black_24dp).build();
        // init returns true only for a config carrying notification info, so this assertion also
        // guards the setup of every test.
        assertTrue(ProxySDK.init(RuntimeEnvironment.getApplication(), new ProxySDKConfig.Builder()
                .setAppId("com.example.app").setClientId("client-1").setEnv(ProxySDKEnv.STAGING)
                .setDefaultNotificationInfo(info).build()));
    }
}
