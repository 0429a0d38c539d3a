/*
 * Drives several repositories and ApiRequestManager against a BackendServer started on this
 * machine for each test, and checks what their callbacks, coroutine results or observers receive.
 * Setup rewrites the static AppSettings and AppConsts URLs so clients built afterwards target that
 * server, and hands the Robolectric application to AppContextHolder; teardown stops the server.
 * Callback-style calls are completed by pumping the main looper in awaitDelivery. The Retrofit
 * path is run to completion with runBlocking. Results land in a pair of AtomicReference slots, one
 * for success and one for error.
 */
package com.dalteza.fusionapplication.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalteza.fusionapplication.common.base.AppContextHolder;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.common.consts.AppSettings;
import com.dalteza.fusionapplication.data.model.ErrorResponse;
import com.dalteza.fusionapplication.data.model.response.AppConfiguration;
import com.dalteza.fusionapplication.data.model.response.proxy.IsProxyUserResponse;
import com.dalteza.fusionapplication.data.repository.AppConfigRepository;
import com.dalteza.fusionapplication.data.repository.NotificationsRepository;
import com.dalteza.fusionapplication.data.repository.PinRepository;
import com.dalteza.fusionapplication.data.repository.ProxyUserRepositoryImpl;
import com.dalteza.fusionapplication.data.repository.UrlRedirectRepository;
import com.dalteza.fusionapplication.data.model.response.urlredirect.UrlRedirectResponse;
import com.dalteza.fusionapplication.data.model.ClientModel;
import com.dalteza.fusionapplication.managers.ApiRequestManager;
import com.google.gson.Gson;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import listeners.ClientListeners;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Each host-backend client path (Volley, Retrofit, legacy manager) reaches the backend on this machine and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostClientPathsTest {

    /**
     * Started fresh in each setup; its url() feeds the app's static base URLs and also the
     * expected endpoint in the app-configuration test.
     */
    private BackendServer server;

    @Before
    public void pointTheAppAtTheStandInBackend() {
        server = new BackendServer().start();
        // The three statics are chained: serverUrl first, then apiUrl built from it plus
        // apiPrefix, then BASE_URL_API copied from apiUrl, so this order matters. The Retrofit
        // test also reads BASE_URL_API as its base URL.
        AppSettings.serverUrl = server.url();
        AppConsts.apiUrl = AppSettings.serverUrl + AppConsts.apiPrefix;
        AppConsts.BASE_URL_API = AppConsts.apiUrl;
        // The new instance is not kept; only what its constructor does with the application
        // matters here.
        new AppContextHolder(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopTheBackend() {
        server.stop();
    }

    /** Runs the main looper until Volley has delivered the reply. */
    private static void awaitDelivery(AtomicReference<?> success, AtomicReference<ErrorResponse> error) throws InterruptedException {
        // Stops as soon as either slot is filled, or gives up after 500 rounds of idling plus a 10
        // ms sleep (about five seconds) without failing. The caller's assertions then report the
        // missing reply.
        for (int i = 0; i < 500 && success.get() == null && error.get() == null; i++) {
            // Idling runs the tasks posted to the main looper, which is where replies reach the
            // callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void volleyPostReachesTheBackendAndItsErrorEnvelopeComesBackAsAnError() throws Exception {
        AtomicReference<Object> ok = new AtomicReference<>();
        AtomicReference<ErrorResponse> failed = new AtomicReference<>();
        // Each request gets its own pair of slots so the two replies cannot be confused.
        new NotificationsRepository().setNotificationsKey("fcm-token-1", callback(ok, failed));
        awaitDelivery(ok, failed);
        assertNull(failed.get());
        assertEquals("saved", ok.get());

        AtomicReference<Object> pinOk = new AtomicReference<>();
        AtomicReference<ErrorResponse> pinFailed = new AtomicReference<>();
        new PinRepository().validateBuildingPin("0000", "101", callback(pinOk, pinFailed));
        awaitDelivery(pinOk, pinFailed);
        // A wrong building PIN must arrive only through onError, carrying the 403 code and message
        // from the server's error envelope, with the success slot left empty.
        assertNull(pinOk.get());
        assertEquals(403, pinFailed.get().code);
        assertEquals("The building PIN is not correct", pinFailed.get().message);
    }

    @Test
    public void volleyGetSendsItsPayloadInTheQueryAndParsesTheTypedData() throws Exception {
        AtomicReference<Object> ok = new AtomicReference<>();
        AtomicReference<ErrorResponse> failed = new AtomicReference<>();
        new UrlRedirectRepository().getUrlRedirect("wellbeing", callback(ok, failed));
        awaitDelivery(ok, failed);
        assertNull(failed.get());
        UrlRedirectResponse response = (UrlRedirectResponse) ok.get();
        // The URL is checked only by prefix because the tenant query value comes from the server.
        // The first argument makes a failure print the actual URL.
        assertTrue(response.webviewUrl, response.webviewUrl.startsWith("https://wellbeing.tenantapp.example/?tenant="));
        assertEquals("OK", response.successMessage);
    }

    @Test
    public void volleyGetOfTheAppConfigurationsParsesTheBareList() throws Exception {
        AtomicReference<Object> ok = new AtomicReference<>();
        AtomicReference<ErrorResponse> failed = new AtomicReference<>();
        new AppConfigRepository().getAppConfigurations(callback(ok, failed));
        awaitDelivery(ok, failed);
        assertNull(failed.get());
        // The first configuration's endpoint must equal the server's own URL. The unchecked cast
        // relies on the callback having been given a List.
        assertEquals(server.url(), ((List<AppConfiguration>) ok.get()).get(0).endpoint);
    }

    @Test
    public void retrofitHostApiGetReachesTheBackendAndParsesTheEnvelope() throws Exception {
        // Built by hand with the base URL set in setup, AuthInterceptor on its OkHttp client and a
        // Gson converter, then wrapped in HostApiImpl and the repository.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConsts.BASE_URL_API)
                .client(new OkHttpClient.Builder().addInterceptor(new AuthInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ProxyUserRepositoryImpl repository = new ProxyUserRepositoryImpl(new HostApiImpl(new Gson(), retrofit));
        // getProxyUserStatus is a Kotlin suspend function, so from Java it takes the Continuation
        // as its argument. runBlocking supplies one and blocks this thread until the result is
        // ready.
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repository.getProxyUserStatus((Continuation) continuation));
        // Using String.valueOf(result) as the message shows what came back when the call did not
        // succeed.
        assertTrue(String.valueOf(result), result instanceof HostApi.Result.Success);
        IsProxyUserResponse response = ((HostApi.Result.Success<IsProxyUserResponse>) result).getValue();
        assertNotNull(response);
        assertTrue(response.isUser());
        assertEquals("", response.getToken());
    }

    @Test
    public void legacyManagerGetIsParsedByHandAndDeliveredToItsListeners() throws Exception {
        AtomicReference<Object> delivered = new AtomicReference<>();
        AtomicReference<ErrorResponse> none = new AtomicReference<>();
        // A null result is stored as the string "null" so awaitDelivery still sees a delivery; the
        // observable argument is ignored.
        Observer observer = (registry, result) -> delivered.set(result == null ? "null" : result);
        ClientListeners.get().addObserver(observer);
        try {
            JSONObject params = new JSONObject().put("userkey", "legacy-user-1").put("clientid", AppConsts.appVersion);
            // Sends the user key and app version as parameters together with a token. The parsed
            // ClientModel reaches the observers of ClientListeners, not a callback.
            ApiRequestManager.getInstance().requestClientBuildings(RuntimeEnvironment.getApplication(), params, "legacy-token-1");
            // none is never set, so only a delivery or the timeout ends this wait.
            awaitDelivery(delivered, none);
        } finally {
            // Removed in finally so the observer does not stay registered on ClientListeners.get()
            // after this test, even when the request throws.
            ClientListeners.get().deleteObserver(observer);
        }
        // On timeout delivered is still null and getStatus throws. The checks then walk down to
        // the first state's building list.
        ClientModel client = (ClientModel) delivered.get();
        assertEquals("success", client.getStatus());
        assertNotNull(client.getAuthToken());
        assertTrue(client.getListState().size() > 0);
        assertTrue(client.getListState().get(0).getBuildingList().size() > 0);
    }

    /**
     * Generic so one helper serves repositories with different result types; T is inferred from
     * the repository call it is passed to.
     */
    private static <T> ResponseCallback<T> callback(AtomicReference<Object> ok, AtomicReference<ErrorResponse> failed) {
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(T object) {
                // Null is stored as the string "null" because, to awaitDelivery, an empty
                // AtomicReference means no reply yet.
                ok.set(object == null ? "null" : object);
            }

            @Override
            public void onError(ErrorResponse error) {
                failed.set(error);
            }
        };
    }
}
