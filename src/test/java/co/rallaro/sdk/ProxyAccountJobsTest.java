/*
 * Signs a user the server already knows into the SDK against a local ProxyServer, then runs
 * account calls. Each check covers both what the SDK returns and the server's recorded state. The
 * calls cover a profile rename, orgs and their members, photo and creation, group membership,
 * identity cards with their local cache, an accepted card, the health survey and a test result.
 * Every asynchronous SDK call goes through await, which turns its callback into a return value or
 * an AssertionError. signIn and await are public and static, so other tests can reuse them with
 * their own server.
 */
package co.rallaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import androidx.room.MultiInstanceInvalidationService;
import co.rallaro.sdk.api.Card;
import co.rallaro.sdk.api.GroupMembersResponse;
import co.rallaro.sdk.api.GroupsResponse;
import co.rallaro.sdk.api.Name;
import co.rallaro.sdk.api.Org;
import co.rallaro.sdk.api.OrgMemberResponse;
import co.rallaro.sdk.api.OrgsResponse;
import co.rallaro.sdk.api.SelfReportSurvey;
import co.rallaro.sdk.api.ColorTest;
import co.rallaro.sdk.api.User;
import co.rallaro.sdk.api.http.ApiCallback;
import co.rallaro.sdk.services.NotificationInfo;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import proxyserver.ProxyServer;

/**
 * The signed-in user's account jobs against the stand-in server: profile, orgs and groups, identity
 * cards and health survey and test results. Each test signs in a seed user by e-mail code.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyAccountJobsTest {
    private ProxyServer server;

    @Before
    public void startServer() {
        // The server starts before each test, and its URL goes into a system property before
        // signIn initialises the SDK.
        server = new ProxyServer().start();
        System.setProperty("proxy.sdk.url", server.url());
    }

    @After
    public void stopServer() {
        // The saved SDK config is cleared before the server stops, so no test starts with the
        // previous test's config; the property is removed last.
        ProxySDK.clearConfig(RuntimeEnvironment.getApplication());
        server.stop();
        System.clearProperty("proxy.sdk.url");
    }

    /** Starts the SDK in this process (Room service bound, internet up) and signs the user in. */
    public static void signIn(ProxyServer server, String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric doesn't connect bindService by itself, so Room's invalidation service is
        // created and its binder registered for that component.
        MultiInstanceInvalidationService invalidation = Robolectric.setupService(MultiInstanceInvalidationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultiInstanceInvalidationService.class),
                invalidation.onBind(new Intent(app, MultiInstanceInvalidationService.class)));
        // The active network is given the internet capability, so any connectivity check sees the
        // device online.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        // init refuses a config without notification info, so a full NotificationInfo is built
        // here.
        NotificationInfo info = new NotificationInfo.Builder()
                .setTitle("Access").setText("Ready").setNotificationChannelName("Access")
                .setGeoFenceNotificationId(9001).setForegroundServiceNotificationId(9002)
                .setLauncherActivity(co.rallaro.sdk.ui.AuthActivity.class)
                .setColor(R.color.accent).setSmallIcon(R.drawable.ic_person_black_24dp).build();
        assertTrue(ProxySDK.init(app, new ProxySDKConfig.Builder().setAppId("com.example.app").setClientId("client-1")
                .setEnv(ProxySDKEnv.STAGING).setDefaultNotificationInfo(info).build()));
        // Sign-in by e-mail code takes three steps: request a code, read the one the server issued
        // for that address, and trade it for a token.
        ProxyAccountJobsTest.<Void>await(cb -> ProxySDK.requestVerification(email, cb));
        String code = server.lastCodeFor(email);
        ProxyAccountJobsTest.<co.rallaro.sdk.api.Token>await(cb -> ProxySDK.requestToken(code, -1, cb));
        assertTrue(ProxySDK.isAuth());
    }

    /** Waits for an asynchronous SDK call, running the main looper its callbacks may be posted to. */
    public static <T> T await(Consumer<ApiCallback<T>> call) throws Exception {
        // A success stores its result inside a one-element array. That way a null result, as Void
        // calls give, can still be told apart from no answer yet.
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
        // Polls for up to ten seconds, idling the main looper each round so callbacks posted there
        // run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object result = outcome.get();
        if (result instanceof Throwable) {
            // A failure becomes an AssertionError with the original Throwable as its cause, which
            // the health test inspects.
            throw new AssertionError("call failed", (Throwable) result);
        }
        // On a time-out outcome is still null, and the test fails here.
        assertNotNull("no answer", result);
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) result)[0];
        return value;
    }

    @Test
    public void profileOrgsAndGroups() throws Exception {
        signIn(server, "sam.reid@harbourhouse.example");

        Name renamed = ProxyAccountJobsTest.<Name>await(cb -> ProxySDK.updateUser(new Name("Samuel Reid"), cb));
        assertEquals("Samuel Reid", renamed.name);
        assertEquals("Samuel Reid", server.state().user("sam.reid@harbourhouse.example").name());

        OrgsResponse orgs = ProxyAccountJobsTest.<OrgsResponse>await(ProxySDK::getOrgs);
        assertEquals(List.of("org-harbour"), orgs.items.stream().map(o -> o.id).collect(Collectors.toList()));
        ProxyAccountJobsTest.<Void>await(cb -> ProxySDK.addOrgMember("org-harbour", "new.starter@harbourhouse.example", cb));
        OrgMemberResponse members = ProxyAccountJobsTest.<OrgMemberResponse>await(cb -> ProxySDK.getOrgMembers("org-harbour", cb));
        // Four members after the addition, counting the address just added.
        assertEquals(4, members.items.size());

        // The org's new photo: the server answers the upload with a redirect to where it now stands.
        java.io.File photo = java.io.File.createTempFile("org", ".jpg");
        // A few bytes in a temporary .jpg file are enough for the upload. The URL returned must
        // sit under the server's photos path.
        java.nio.file.Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        String photoUrl = ProxyAccountJobsTest.<String>await(cb -> ProxySDK.setOrgPhoto("org-harbour", android.net.Uri.fromFile(photo), cb));
        // The message argument makes a failure show the URL actually returned.
        assertTrue(photoUrl, photoUrl.startsWith(server.url() + "photos/"));

        Org created = ProxyAccountJobsTest.<Org>await(cb -> ProxySDK.createOrg(new Name("Harbour Annex"), cb));
        assertEquals("Harbour Annex", server.state().org(created.id).name());

        GroupsResponse groups = ProxyAccountJobsTest.<GroupsResponse>await(ProxySDK::getGroups);
        assertTrue(groups.items.stream().map(g -> g.id).collect(Collectors.toList()).contains("grp-facilities"));
        // The user id is read from the server state, because addGroupMember takes an id rather
        // than an address.
        String alex = server.state().user("alex.morgan@northwind.example").id;
        ProxyAccountJobsTest.<Void>await(cb -> ProxySDK.addGroupMember("grp-facilities", alex, cb));
        GroupMembersResponse inGroup = ProxyAccountJobsTest.<GroupMembersResponse>await(cb -> ProxySDK.getGroupMembers("grp-facilities", cb));
        assertTrue(inGroup.items.stream().map(m -> m.id).collect(Collectors.toList()).contains(alex));
    }

    @Test
    public void identityCardsAreCachedAndAnOfferIsAccepted() throws Exception {
        signIn(server, "alex.morgan@northwind.example");

        User user = ProxyAccountJobsTest.<User>await(ProxySDK::getUserWithLegacyCard);
        List<String> ids = user.cards.stream().map(Card::id).collect(Collectors.toList());
        assertTrue(ids.containsAll(List.of("card-alex-access", "card-alex-visitor", "card-alex-health")));
        // The cache must hold the same cards, in the same order, as the fetched user.
        assertEquals(ids, ProxySDK.getCachedCards().stream().map(Card::id).collect(Collectors.toList()));

        ProxyAccountJobsTest.<Void>await(cb -> ProxySDK.updateCardAccepted("card-alex-visitor", true, cb));
        // Accepting the offer sets the card's status on the server to active.
        assertEquals("active", server.state().card("card-alex-visitor").status());
    }

    @Test
    public void healthSurveyAndTestResultAreRead() throws Exception {
        signIn(server, "alex.morgan@northwind.example");

        assertNotNull(ProxyAccountJobsTest.<SelfReportSurvey>await(ProxySDK::getHealthSurvey));
        assertNotNull(ProxyAccountJobsTest.<ColorTest>await(cb -> ProxySDK.getColorResult("1990-04-12", "CT-100234", cb)));
        try {
            // Same test number, with a date of birth one day off.
            ProxyAccountJobsTest.<ColorTest>await(cb -> ProxySDK.getColorResult("1990-04-13", "CT-100234", cb));
            // IllegalStateException is not an AssertionError, so if the call succeeded this
            // escapes the catch and fails the test.
            throw new IllegalStateException("a test result was given for the wrong date of birth");
        } catch (AssertionError expected) {
            // The server's refusal arrives as the cause that await wrapped, and its message must
            // name not_found.
            assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains("not_found"));
        }
    }
}
