package com.dallanex.kastlesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.dallanex.kastlesdk.services.api.KSFetchReadersDataAPI;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithPin;
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser;
import com.dallanex.kastlesdk.services.api.model.response.KSFetchReaderDataResponse;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel;

import java.util.concurrent.atomic.AtomicReference;

import kastleserver.KastleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * F1 (Kastle-style SDK) against the stand-in server: validate and register a user with the
 * temporary PIN, sync the reader data into the Room database, save the user settings.
 */
@RunWith(RobolectricTestRunner.class)
public class KastleSdkJobsTest {
    private static final String EMAIL = "alex.morgan@example.com";

    private KastleServer server;

    private interface Call {
        void start(KSServiceCallback callback);
    }

    @Before
    public void setUp() {
        server = new KastleServer().start();
        KSConfigurationManager.setServerBaseUrl(server.url());
        Application application = RuntimeEnvironment.getApplication();
        DallanexManager.getInstance().init(application, readerError -> { });
    }

    @After
    public void tearDown() {
        KSConfigurationManager.setServerBaseUrl(null);
        server.stop();
    }

    /**
     * Runs a service call and turns the main looper, where the answers are delivered, until it
     * has answered.
     */
    private KSServiceResponse await(Call call) throws InterruptedException {
        AtomicReference<KSServiceResponse> result = new AtomicReference<>();
        call.start(result::set);
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from the SDK", result.get());
        return result.get();
    }

    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void registerUser() throws InterruptedException {
        KSServiceManagerInteractor services = DallanexManager.getInstance().fetchServiceManagerInteractor();
        KSValidateUser user = new KSValidateUser();
        user.setEmailId(EMAIL);
        user.setMobileNumber("2025550143");
        user.setCountryCode("+1");
        KSServiceResponse validated = await(callback -> services.validateUser(user, callback));
        assertNull(validated.getError());
        waitFor(() -> !KSAppPreference.getSecurityToken().isEmpty());

        KSRegisterUserWithPin pin = new KSRegisterUserWithPin();
        pin.setTemporaryPin(server.state().tempPin(EMAIL));
        KSServiceResponse registered = await(callback -> services.registerUserWithPin(pin, callback));
        assertNull(registered.getError() == null ? null : registered.getError().getDescription(), registered.getError());
    }

    @Test
    public void validatesAndRegistersUserWithTemporaryPin() throws InterruptedException {
        registerUser();

        assertTrue(server.state().user(EMAIL).registered());
        assertTrue(KSAppPreference.isRegisterUser());
    }

    @Test
    public void wrongTemporaryPinIsRefused() throws InterruptedException {
        KSServiceManagerInteractor services = DallanexManager.getInstance().fetchServiceManagerInteractor();
        KSValidateUser user = new KSValidateUser();
        user.setEmailId(EMAIL);
        user.setMobileNumber("2025550143");
        user.setCountryCode("+1");
        await(callback -> services.validateUser(user, callback));
        waitFor(() -> !KSAppPreference.getSecurityToken().isEmpty());

        KSRegisterUserWithPin pin = new KSRegisterUserWithPin();
        pin.setTemporaryPin("000000".equals(server.state().tempPin(EMAIL)) ? "111111" : "000000");
        KSServiceResponse registered = await(callback -> services.registerUserWithPin(pin, callback));

        assertNotNull(registered.getError());
        assertEquals(9010, registered.getError().getCode());
        assertFalse(server.state().user(EMAIL).registered());
    }

    @Test
    public void syncsReaderDataIntoDatabase() throws Exception {
        registerUser();

        AtomicReference<KSFetchReaderDataResponse> fetched = new AtomicReference<>();
        Thread worker = new Thread(() -> fetched.set(new KSFetchReadersDataAPI()
                .fetchReaderData(DallanexManager.getInstance().getAppContext())));
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(fetched.get().isSuccess());
        KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
        int stored = KSDatabaseUtil.getReadersData(database).size();
        KSDatabaseUtil.closeDatabase(database);
        assertEquals(fetched.get().getData().getData().getAuthorizedReadersList().size(), stored);
        assertTrue(stored > 0);
    }

    @Test
    public void savesUserSettingsOnServerAndDevice() throws InterruptedException {
        registerUser();
        KSUserSettingModel settings = new KSUserSettingModel();
        settings.setSoundEnable(true);
        settings.setVibrateEnable(false);
        settings.setUnlockDoorDistance(2);

        KSServiceResponse saved = await(callback -> DallanexManager.getInstance()
                .fetchServiceManagerInteractor().saveUserSetting(settings, callback));

        assertNull(saved.getError());
        assertTrue(KSUserPreferenceUtil.getSoundEnabled());
        assertEquals(2, KSUserPreferenceUtil.getUnlockDoorDistance());
        assertEquals(Integer.valueOf(2), server.state().user(EMAIL).preferences().get(4));
    }
}
