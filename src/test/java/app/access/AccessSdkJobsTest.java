/*
 * End-to-end tests of the access SDK against a local AllegionServer that is started once for the
 * class. Before each test, the SDK is configured with the subscription the server knows. The main
 * test walks device enrolment and right pulling, then connected-account enrolment, then a payload
 * pull, and checks the payload on the server. Other tests cover a refused subscription, a delete
 * call answered with an empty body, and where secure storage keeps its keys. Results that arrive
 * asynchronously are awaited through Outcome.
 */
package app.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import allegionserver.AllegionServer;

import app.access.models.AccessConfig;
import app.access.models.AccessRequest;
import app.access.models.AccessRight;
import app.access.models.ConnectedEnrollmentResult;
import app.access.models.EnrollRequest;
import app.access.models.EnrollmentRequest;
import app.access.models.PayloadRequest;
import app.access.models.PullPayloadsResponse;
import app.access.models.RegisterResult;
import app.callback.Callback;

import com.allegion.accesssdk.enums.AlPayloadType;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;

/** Configure, enrol (register device -> create -> pull rights), connected-account enrolment, payload pull. */
@RunWith(RobolectricTestRunner.class)
public class AccessSdkJobsTest {
    /**
     * Only this subscription is registered with the server. Any other key is unknown to it.
     */
    private static final UUID SUBSCRIPTION = UUID.randomUUID();
    private static AllegionServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is built with 0 and tests reach it only through baseUrl(), so no address is
        // fixed here.
        server = new AllegionServer(0);
        server.addSubscription(SUBSCRIPTION);
        server.start();
        androidkeystore.AndroidKeyStoreProvider.install();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void configure() {
        // This runs before every test, so a test that reconfigures with another key does not
        // affect the tests that follow it.
        configure(SUBSCRIPTION);
    }

    private static void configure(UUID subscription) {
        AccessSdk.configure(new AccessConfig()
                .setApplication(RuntimeEnvironment.getApplication())
                .setSubscriptionKey(subscription)
                .setProperties(Collections.singletonMap(SdkConfig.API_BASE_URL, server.baseUrl())));
    }

    @Test
    public void enrolsConnectsAndPullsPayloads() throws Exception {
        // The server returns the id of the right it granted. That id is used to find the right
        // after enrolment and to request its payload.
        UUID right = server.grantRight("BLE_Platinum");

        EnrollmentClient client = new EnrollmentClient();
        Outcome<RegisterResult> rights = new Outcome<>();
        client.setRegisterListener(rights);
        // Setting refreshRequested makes enrolment return the rights, which the listener receives
        // as the RegisterResult.
        client.enroll(new EnrollRequest().setRefreshRequested(true));
        AccessRight pulled = null;
        // The result can hold several rights. The loop keeps the one whose id matches the granted
        // right, and the last match wins.
        for (AccessRight r : rights.get().getRights()) {
            if (r.getId().equals(right)) {
                pulled = r;
            }
        }
        assertNotNull("the granted right is pulled", pulled);
        assertArrayEquals(new AlPayloadType[] {AlPayloadType.BLE_Platinum}, pulled.getPayloadTypes());

        RequestRunner runner = new RequestRunner();
        Outcome<ConnectedEnrollmentResult> connected = new Outcome<>();
        runner.setCallback(connected);
        // The connected enrolment runs through RequestRunner, which reports to its own callback.
        // Its reference id is used at the end to check who the payload was issued for.
        runner.submit(new EnrollmentRequest().setIdToken("id-token").setIntegrationId(UUID.randomUUID()));
        ConnectedEnrollmentResult result = connected.get();
        assertNotNull(result.getDeviceId());
        assertNotNull(result.getRecordId());

        Outcome<PullPayloadsResponse> payloads = new Outcome<>();
        client.setResultListener(payloads);
        // The same client is reused, and the result listener is set before execute so that the
        // answer is not missed.
        client.execute(new AccessRequest().setAccessToken("access-token").setAccessRightId(right)
                .setPayloadRequest(new PayloadRequest().setPayloadType(AlPayloadType.BLE_Platinum)));
        PullPayloadsResponse response = payloads.get();
        assertEquals(1, response.getPayloads().length);
        assertEquals(AlPayloadType.BLE_Platinum, response.getPayloads()[0].getPayloadType());
        // isIssued ties the payload to the connected-enrolment reference id, the right and the
        // payload type. A payload issued for any other account fails this check.
        assertTrue("payload issued for this device's account",
                server.isIssued(response.getPayloads()[0].getPayload(), result.getReferenceId(), right, "BLE_Platinum"));
    }

    @Test
    public void anUnknownSubscriptionKeyIsRefused() throws Exception {
        // The random key overrides the one set by the configure step. The server knows no such key
        // and answers enrolment with 401.
        configure(UUID.randomUUID());
        EnrollmentClient client = new EnrollmentClient();
        Outcome<RegisterResult> rights = new Outcome<>();
        client.setRegisterListener(rights);
        client.enroll(new EnrollRequest().setRefreshRequested(true));
        Throwable error = rights.error();
        // The error is included in the assertion message, so a wrong error type shows what
        // actually arrived.
        assertTrue(String.valueOf(error), error instanceof HttpException);
        assertEquals(401, ((HttpException) error).code());
    }

    @Test
    public void aNoTourUpdateDeleteAnsweredWithAnEmptyBodySucceeds() {
        // The interceptor answers every call itself with a 200 and an empty body and never calls
        // proceed. The server behind baseUrl is therefore never reached, and only the Gson and
        // RxJava adapters handle the empty reply.
        accounts.AccessRightsApi api = new retrofit2.Retrofit.Builder().baseUrl(server.baseUrl())
                .client(new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> new okhttp3.Response.Builder()
                        .request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1).code(200).message("OK")
                        .body(okhttp3.ResponseBody.create(null, "")).build()).build())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .build().create(accounts.AccessRightsApi.class);
        // The assertion expects blockingGet to return null for the empty body, with no error.
        assertNull(api.deleteNoTourUpdateAvailable(
                new tortanix.AccessRightIdsRequest(new String[] {UUID.randomUUID().toString()})).blockingGet());
    }

    @Test
    public void theKeysThatSealStoredDataStayOutOfThePreferences() throws Exception {
        ((Session) AccessSdk.getCore()).getDevicePublicKeyBytes();
        // The value is written and read through two separate SecureStorage instances, so the round
        // trip goes through storage, not an instance field.
        new SecureStorage().put("credential", "stored value");
        assertEquals("stored value", new SecureStorage().get("credential", String.class));
        // getDevicePublicKeyBytes is called first, so any key material has been created by now.
        // The preferences file must still be empty, which means those keys are kept elsewhere.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("allegion_keys", 0).getAll().isEmpty());
    }

    /** Waits for the one result or error a listener gets. */
    private static final class Outcome<T> implements Callback<T> {
        /**
         * The latch counts one, so it opens on whichever of onSuccess or onError arrives first.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private final AtomicReference<T> result = new AtomicReference<>();
        private final AtomicReference<Throwable> failure = new AtomicReference<>();

        @Override
        public void onSuccess(T value) {
            result.set(value);
            done.countDown();
        }

        @Override
        public void onError(Throwable error) {
            failure.set(error);
            done.countDown();
        }

        T get() throws InterruptedException {
            // The test fails after 20 seconds with no callback, instead of hanging.
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            // An error on a path expected to succeed becomes an AssertionError that carries the
            // cause.
            if (failure.get() != null) {
                throw new AssertionError("failed", failure.get());
            }
            return result.get();
        }

        Throwable error() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            // error() is the reverse of get(): an answer with no error fails the test.
            assertNotNull("expected an error", failure.get());
            return failure.get();
        }
    }
}
