/*
 * Exercises the SDK under Robolectric against a KastleServer that setUp starts on each run and
 * whose recorded state the tests inspect. setUp installs the key store provider the SDK's
 * encrypted preferences need, points the SDK at the server and initialises DallanexManager. Most
 * tests first run registerUser, which validates a user and registers with the temporary PIN the
 * server issued. They then make one service call through await, which turns the main looper until
 * the callback answers. Calls that block or touch Room run on a worker thread while the test keeps
 * idling the main looper. The assertions read both the response and the server's or the device's
 * stored state.
 */
package com.dallanex.kastlesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.logging.model.KSPDFDataModel;
import com.dallanex.kastlesdk.services.api.KSFetchReadersDataAPI;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSOfflineLockNetworkRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithPin;
import com.dallanex.kastlesdk.services.api.model.request.KSAttestHealthModel;
import com.dallanex.kastlesdk.services.api.model.request.KSRemoteUnlock;
import com.dallanex.kastlesdk.services.api.model.request.KSZoneSettingsModel;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.services.api.model.response.KSGetElevatorFloorPreferenceResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSZoneDataResponse;
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel;
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser;
import com.dallanex.kastlesdk.services.api.model.response.KSFetchReaderDataResponse;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import kastleserver.KastleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Kastle-style SDK against the stand-in server: validate and register a user with the
 * temporary PIN, sync the reader data into the Room database, save the user settings.
 */
@RunWith(RobolectricTestRunner.class)
public class KastleSdkJobsTest {
    /**
     * Every test validates and registers this address, and the server's state is looked up by it.
     */
    private static final String EMAIL = "alex.morgan@example.com";

    private KastleServer server;

    /**
     * One shape for every SDK call that answers through a KSServiceCallback, so await can run any
     * of them, including method references such as services::fetchZoneDetails.
     */
    private interface Call {
        void start(KSServiceCallback callback);
    }

    @Before
    public void setUp() {
        // The device's AndroidKeyStore, which the SDK's encrypted preferences use.
        androidkeystore.AndroidKeyStoreProvider.install();
        // A new server for each test, so users, events and PINs do not carry over.
        server = new KastleServer().start();
        KSConfigurationManager.setServerBaseUrl(server.url());
        Application application = RuntimeEnvironment.getApplication();
        // The reader-error listener does nothing; these tests only look at service answers.
        DallanexManager.getInstance().init(application, readerError -> { });
    }

    @After
    public void tearDown() {
        // Unsets the base URL before the server stops, so a later test does not reach a stopped
        // server.
        KSConfigurationManager.setServerBaseUrl(null);
        server.stop();
    }

    /**
     * Runs a service call and turns the main looper, where the answers are delivered, until it
     * has answered.
     */
    private KSServiceResponse await(Call call) throws InterruptedException {
        // The callback may answer on another thread, so the result goes through an
        // AtomicReference.
        AtomicReference<KSServiceResponse> result = new AtomicReference<>();
        // Some calls hold their callback weakly: the caller keeps it until the answer is in.
        KSServiceCallback callback = result::set;
        call.start(callback);
        long end = System.currentTimeMillis() + 20000;
        // Stops as soon as an answer arrives, or after 20 seconds, and then fails with the message
        // below.
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from the SDK", result.get());
        // Touching the callback after the wait keeps it reachable for the whole loop.
        assertNotNull(callback);
        return result.get();
    }

    /**
     * Like await, but for effects that show up in state rather than in a callback; it allows 10
     * seconds.
     */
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
        AtomicReference<String> tokenAtAnswer = new AtomicReference<>();
        KSServiceResponse validated = await(callback -> services.validateUser(user, answer -> {
            // Reads the stored security token inside the callback, so the check below proves the
            // token was saved before the answer was delivered.
            tokenAtAnswer.set(KSAppPreference.getSecurityToken());
            callback.onResponse(answer);
        }));
        assertNull(validated.getError());
        assertFalse("the session is saved before the answer", tokenAtAnswer.get().isEmpty());

        KSRegisterUserWithPin pin = new KSRegisterUserWithPin();
        // The server issues a temporary PIN for this address during validation; registration must
        // send that PIN.
        pin.setTemporaryPin(server.state().tempPin(EMAIL));
        KSServiceResponse registered = await(callback -> services.registerUserWithPin(pin, callback));
        // When there is an error, its description becomes the failure message.
        assertNull(registered.getError() == null ? null : registered.getError().getDescription(), registered.getError());
    }

    @Test
    public void validatesAndRegistersUserWithTemporaryPin() throws InterruptedException {
        registerUser();

        // The server and the device preferences must both record the registration.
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
        // Registration starts only once validation has stored a security token, so the refusal
        // below comes from the PIN and not from a missing session.
        waitFor(() -> !KSAppPreference.getSecurityToken().isEmpty());

        KSRegisterUserWithPin pin = new KSRegisterUserWithPin();
        // Picks a PIN that cannot match the issued one: "111111" if the server happened to issue
        // "000000", otherwise "000000".
        pin.setTemporaryPin("000000".equals(server.state().tempPin(EMAIL)) ? "111111" : "000000");
        KSServiceResponse registered = await(callback -> services.registerUserWithPin(pin, callback));

        assertNotNull(registered.getError());
        // The refusal carries error code 9010, and the server keeps the user unregistered.
        assertEquals(9010, registered.getError().getCode());
        assertFalse(server.state().user(EMAIL).registered());
    }

    @Test
    public void syncsReaderDataIntoDatabase() throws Exception {
        registerUser();

        AtomicReference<KSFetchReaderDataResponse> fetched = new AtomicReference<>();
        AtomicReference<Integer> storedReaders = new AtomicReference<>();
        // The sync blocks until the answers are in and Room refuses the main thread: both run on
        // a worker, as the SDK's JobIntentService does.
        Thread worker = new Thread(() -> {
            // Both the fetch and the database read run on this worker; a database call on the main
            // thread would be refused.
            fetched.set(new KSFetchReadersDataAPI().fetchReaderData(DallanexManager.getInstance().getAppContext()));
            KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
            storedReaders.set(KSDatabaseUtil.getReadersData(database).size());
            // Each worker closes the database it opened.
            KSDatabaseUtil.closeDatabase(database);
        });
        worker.start();
        // The main looper is turned while the worker runs, so work the sync posts there can run
        // and the worker can finish.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(fetched.get().isSuccess());
        int stored = storedReaders.get();
        // The number of rows stored must equal the number of authorized readers in the fetched
        // response, and it must be non-zero so the check is not empty.
        assertEquals(fetched.get().getData().getData().getAuthorizedReadersList().size(), stored);
        assertTrue(stored > 0);
    }

    private void syncReaders(AtomicReference<Integer> remoteUnlockReaderId) throws InterruptedException {
        Thread worker = new Thread(() -> {
            new KSFetchReadersDataAPI().fetchReaderData(DallanexManager.getInstance().getAppContext());
            KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
            for (KSReaderNetworkData reader : KSDatabaseUtil.getReadersData(database)) {
                // Null is checked first, since comparing a null Integer with 2 would throw on
                // unboxing. If several readers match, the last one wins.
                if (reader.getRemoteUnlockMode() != null && reader.getRemoteUnlockMode() == 2) {
                    remoteUnlockReaderId.set(reader.getReaderId());
                }
            }
            KSDatabaseUtil.closeDatabase(database);
        });
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void unlocksReaderRemotely() throws InterruptedException {
        registerUser();
        AtomicReference<Integer> readerId = new AtomicReference<>();
        syncReaders(readerId);
        assertNotNull(readerId.get());

        KSRemoteUnlock unlock = new KSRemoteUnlock();
        unlock.setReaderId(readerId.get());
        KSServiceResponse unlocked = await(callback -> DallanexManager.getInstance()
                .fetchServiceManagerInteractor().remoteUnlock(unlock, callback));

        assertNull(unlocked.getError() == null ? null : unlocked.getError().getDescription(), unlocked.getError());
        // Exactly one UnlatchDoor event on the server shows the unlock was sent once.
        assertEquals(1, server.state().events("UnlatchDoor").size());
    }

    @Test
    public void fetchesZonesAndMarksOneFavorite() throws InterruptedException {
        registerUser();
        // The readers sync brings the enterprise's modules, zones among them.
        syncReaders(new AtomicReference<>());
        KSServiceManagerInteractor services = DallanexManager.getInstance().fetchServiceManagerInteractor();

        // The generic response is cast to the zone type this call answers with.
        KSZoneDataResponse zones = (KSZoneDataResponse) await(services::fetchZoneDetails);
        assertNull(zones.getError());
        assertFalse(zones.getData().getBuildingZoneInfoList().isEmpty());
        // The first zone of the list becomes the favorite, so the list must not be empty.
        int zoneId = zones.getData().getBuildingZoneInfoList().get(0).getZoneID();

        KSZoneSettingsModel favorite = new KSZoneSettingsModel();
        favorite.setZoneId(zoneId);
        favorite.setFavorite(true);
        KSServiceResponse marked = await(callback -> services.makeZoneAsFavorite(favorite, callback));

        assertNull(marked.getError());
        assertTrue(server.state().user(EMAIL).favoriteZones().contains(zoneId));
    }

    @Test
    public void attestsHealthStatus() throws InterruptedException {
        registerUser();
        KSAttestHealthModel attestation = new KSAttestHealthModel();
        attestation.setUserAgreeConsent(true);

        KSServiceResponse attested = await(callback -> DallanexManager.getInstance()
                .fetchServiceManagerInteractor().attestHealthStatus(attestation, callback));

        assertNull(attested.getError());
        assertEquals(Boolean.TRUE, server.state().user(EMAIL).healthAttested());
    }

    @Test
    public void setsDefaultElevatorFloor() throws InterruptedException {
        registerUser();
        syncReaders(new AtomicReference<>());
        KSServiceManagerInteractor services = DallanexManager.getInstance().fetchServiceManagerInteractor();

        KSGetElevatorFloorPreferenceResponse preferences = (KSGetElevatorFloorPreferenceResponse) await(services::getElevatorFloorPreferences);
        assertNull(preferences.getError());
        KSElevatorBuilding building = preferences.getData().getElevatorBuildings().get(0);
        // Takes the last floor of the first building and checks that the server's default floor
        // for that building id is this floor.
        KSElevatorFloor floor = building.getElevatorFloorList().get(building.getElevatorFloorList().size() - 1);

        KSServiceResponse saved = await(callback -> services.saveElevatorFloorPreferences(building, floor, callback));

        assertNull(saved.getError());
        assertEquals(floor.getFloorId(), server.state().user(EMAIL).defaultFloors().get(building.getBuildingId()));
    }

    @Test
    public void queuesAdvanceSettingsWhileOffline() throws InterruptedException {
        registerUser();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        KSAdvanceSettingModel settings = new KSAdvanceSettingModel();
        settings.setModeOfOperation(2);
        settings.setWorkingDaysList(java.util.Arrays.asList(1, 2, 4));
        settings.setOfficeStartHours(9);
        settings.setOfficeStartMinutes(30);
        settings.setOfficeEndHours(18);
        settings.setOfficeEndMinutes(0);

        KSServiceResponse saved = await(callback -> DallanexManager.getInstance()
                .fetchServiceManagerInteractor().saveAdvanceSetting(settings, callback));

        // Offline, the save still answers without error: the values land in the device preferences
        // and the dirty flag stays set.
        assertNull(saved.getError());
        assertEquals(2, KSUserPreferenceUtil.getUserModeOfOperation());
        // The days 1, 2 and 4 read back as the single value 7 (1 + 2 + 4).
        assertEquals(7, KSUserPreferenceUtil.getWorkingDays());
        // The start time 9:30 reads back as 570, that is 9 × 60 + 30.
        assertEquals(570, KSUserPreferenceUtil.getInTimeValues());
        assertTrue(KSUserPreferenceUtil.getPreferenceDirtyState());
    }

    @Test
    public void exportsLogsAsPasswordProtectedPdf() throws Exception {
        // Writes one log line, so the export has content to put in the PDF.
        KSLogger.i(null, "KastleSdkJobsTest", "a line for the export");
        AtomicReference<KSPDFDataModel> exported = new AtomicReference<>();
        KSGeneratePDFCallback callback = exported::set;
        DallanexManager.getInstance().fetchLoggingInteractor().exportLogs(callback);

        // The export is queued as JobIntentService work; the host runs it here, on a worker
        // thread as JobIntentService does.
        KSPDFJobService service = Robolectric.setupService(KSPDFJobService.class);
        // Calls onHandleWork straight on a worker thread instead of waiting for the queued job.
        // join waits for the file, and the idle after it delivers the callback posted to the main
        // looper.
        Thread worker = new Thread(() -> service.onHandleWork(new Intent("export_pdf")));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(exported.get());
        // The export must report no error, a file URI and a non-empty file.
        assertEquals(DallanexConstants.KSGeneratePDFErrorCode.NONE, exported.get().getErrorCode());
        assertNotNull(exported.get().getFileUri());
        java.io.File pdf = new java.io.File(exported.get().getPath());
        assertTrue(pdf.length() > 0);
        try {
            // Opening with a wrong password must throw BadPasswordException; if it opens, the test
            // fails.
            new com.lowagie.text.pdf.PdfReader(pdf.getPath(), "wrong".getBytes()).close();
            org.junit.Assert.fail("opened without the password");
        } catch (com.lowagie.text.exceptions.BadPasswordException expected) {
            // the file needs its password
        }
    }

    @Test
    public void handlesPushMessageAndNewToken() throws InterruptedException {
        registerUser();
        KSPushNotificationInteractor push = DallanexManager.getInstance().fetchPushNotificationInteractor();

        // The push payload must lead to exactly one AppAwake event on the server.
        push.processReceivedMessage("{\"default\": {\"badge\": 9, \"alert\": \"wake\"}}");
        waitFor(() -> server.state().events("AppAwake").size() == 1);

        push.processToken("push-token-2");
        // A new push token must end up as the user's device registration id on the server.
        waitFor(() -> "push-token-2".equals(server.state().user(EMAIL).deviceRegistrationId()));
    }

    @Test
    public void pushFetchesReadersWhenLastRefreshWasAMonthAgo() throws Exception {
        registerUser();
        // JobIntentService keeps the enqueuer, and so the JobScheduler, of the first test's application.
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        Context app = DallanexManager.getInstance().getAppContext();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels any job 1000 left earlier, so the pending check below sees only a job this push
        // schedules.
        jobs.cancel(1000);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Stores the last reader refresh as one month ago; commit writes it at once, before the
        // push is handled.
        app.getSharedPreferences("ks_native_app_prefs", Context.MODE_PRIVATE).edit()
                .putLong("readerlist_update_key", lastMonth.getTimeInMillis()).commit();

        DallanexManager.getInstance().fetchPushNotificationInteractor()
                .processReceivedMessage("{\"default\": {\"badge\": 9, \"alert\": \"wake\"}}");

        // A stale refresh time plus a push must leave job 1000 pending in this application's
        // scheduler.
        assertNotNull("the readers fetch is queued", jobs.getPendingJob(1000));
    }

    @Test
    public void fetchesOfflineLockInfoForTheSignedInUser() throws InterruptedException {
        registerUser();
        KSOfflineLockNetworkRequest lock = new KSOfflineLockNetworkRequest();
        lock.setSerialNumber("AL0001773100");
        lock.setVirtualCard("3f6d2b7a-8c41-4e59-b0a2-6d9e1c7f4a35");
        lock.setInstId(500);
        // This call goes through the internal interactor; only an answer without error is checked.
        KSServiceResponse info = await(callback ->
                DallanexManager.getInstance().fetchInternalServiceManagerInteractor().offlineLockInfo(lock, callback));
        assertNull(info.getError() == null ? null : info.getError().getDescription(), info.getError());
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
        // The device preferences hold the saved sound flag and distance.
        assertEquals(2, KSUserPreferenceUtil.getUnlockDoorDistance());
        // The server's preferences map must hold 2, the distance set above, under key 4.
        assertEquals(Integer.valueOf(2), server.state().user(EMAIL).preferences().get(4));
    }
}
