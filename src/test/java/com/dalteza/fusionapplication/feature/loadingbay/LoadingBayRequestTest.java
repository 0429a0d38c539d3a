/*
 * Tests the loading bay repository and view models directly, with no screens. Before each test, a
 * backend server is started and the app's URL constants are pointed at it. Retrofit is then built
 * with the auth interceptor and Gson, and wrapped in HostApiImpl and the repository. Suspend
 * repository calls run through runBlocking, while view-model state is polled through settled until
 * it leaves Loading. The last test only parses JSON into a bay and checks the opening-hours text
 * it produces.
 */
package com.dalteza.fusionapplication.feature.loadingbay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.dalteza.fusionapplication.common.base.AppContextHolder;
import com.dalteza.fusionapplication.common.base.ResourceProvider;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.common.consts.AppSettings;
import com.dalteza.fusionapplication.data.AuthInterceptor;
import com.dalteza.fusionapplication.data.HostApi;
import com.dalteza.fusionapplication.data.HostApiImpl;
import com.dalteza.fusionapplication.data.model.Resource;
import com.dalteza.fusionapplication.data.model.response.DateFormats;
import com.dalteza.fusionapplication.data.model.response.loadingbay.BayRequest;
import com.dalteza.fusionapplication.data.model.response.loadingbay.LoadingBayResponse;
import com.dalteza.fusionapplication.data.repository.LoadingBayRepository;
import com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsViewModel;
import com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestViewModel;
import com.google.gson.Gson;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Request a loading bay, see it in my requests, cancel it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingBayRequestTest {

    /**
     * Every string lookup returns "text " plus its id, so no Android resources are needed; the
     * assertions compare only server messages, times and ids.
     */
    private static final ResourceProvider TEXTS = new ResourceProvider() {
        @Override public String getString(int id) { return "text " + id; }
        @Override public String getString(int id, Object... args) { return "text " + id; }
        @Override public String getQuantityString(int id, int quantity, Object... args) { return "text " + id; }
        @Override public int getColor(int id) { return 0; }
    };

    /**
     * Both fields are rebuilt for each test, so each one sees a fresh backend with no bay
     * requests.
     */
    private BackendServer server;
    private LoadingBayRepository repository;

    @Before
    public void pointTheAppAtTheStandInBackend() {
        server = new BackendServer().start();
        // The order matters: apiUrl is derived from serverUrl plus the prefix, and BASE_URL_API
        // copies it before Retrofit reads it as its base URL.
        AppSettings.serverUrl = server.url();
        AppConsts.apiUrl = AppSettings.serverUrl + AppConsts.apiPrefix;
        AppConsts.BASE_URL_API = AppConsts.apiUrl;
        new AppContextHolder(RuntimeEnvironment.getApplication());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConsts.BASE_URL_API)
                .client(new OkHttpClient.Builder().addInterceptor(new AuthInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The repository talks to the server only through this Retrofit client.
        repository = new LoadingBayRepository(new HostApiImpl(new Gson(), retrofit));
    }

    @After
    public void stopTheBackend() {
        // The server is stopped so the next test's server starts with empty state.
        server.stop();
    }

    /**
     * Polls at most 500 times, idling the main looper and sleeping 10 ms each time, roughly 5 s in
     * all, while the value is null or Loading. It returns whatever value is there at the end, so
     * callers assert its type.
     */
    private static <T> Resource<T> settled(LiveData<Resource<T>> state) throws InterruptedException {
        for (int i = 0; i < 500 && (state.getValue() == null || state.getValue() instanceof Resource.Loading); i++) {
            // Idling runs tasks posted to the main thread, such as LiveData updates.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background network work time to finish between idles.
            Thread.sleep(10);
        }
        return state.getValue();
    }

    /** The next weekday after today in the building's time zone (the bay is closed at weekends). */
    private static String nextWeekday() {
        // Saturdays and Sundays are skipped; for example, a Friday gives the following Monday.
        LocalDate day = LocalDate.now(ZoneId.of("Europe/London")).plusDays(1);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        return day.toString();
    }

    /**
     * Needed for the cast of the untyped runBlocking result to a typed Success.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void aRequestedBayShowsInMyRequestsAndCanBeCancelled() throws Exception {
        // The lambda forwards the coroutine's continuation, so Java can call the suspend
        // repository method and block until it returns a HostApi.Result.
        Object bays = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repository.getLoadingBays((Continuation) continuation));
        // The first bay the server lists is expected to be Dock A.
        LoadingBayResponse dockA = ((HostApi.Result.Success<List<LoadingBayResponse>>) bays).getValue().get(0);
        assertEquals("Dock A", dockA.getName());

        LoadingBayRequestViewModel request = new LoadingBayRequestViewModel(repository, new DateFormats(), TEXTS);
        // The arguments are positional: bay, floor, suite, date, company, vehicle, registration,
        // start time and a free-text last field.
        request.book(dockA, "3", "301", nextWeekday(), "Northwind Traders Ltd", "Van", "AB12 CDE", "10:00", "Pallets");
        Resource<String> booked = settled(request.getBookingState());
        // String.valueOf(booked) is the failure message, so an Error shows its content when the
        // assertion fails.
        assertTrue(String.valueOf(booked), booked instanceof Resource.Success);

        // This constructor takes the texts before the date formats, unlike the request view model.
        MyBayRequestsViewModel mine = new MyBayRequestsViewModel(repository, TEXTS, new DateFormats());
        mine.fetchRequests();
        Resource<List<BayRequest>> listed = settled(mine.getListState());
        assertTrue(String.valueOf(listed), listed instanceof Resource.Success);
        // The server is fresh for each test, so the one booking just made is the only request.
        assertEquals(1, listed.getData().size());
        BayRequest bayRequest = listed.getData().get(0);
        // A successful booking carries the new request's id as text.
        assertEquals(booked.getData(), String.valueOf(bayRequest.getId()));
        assertEquals("10:00", bayRequest.getStartTime());

        mine.cancelRequest(bayRequest);
        settled(mine.getListState());
        // The cancellation is checked in the backend's stored request, whose status becomes
        // "cancelled".
        assertEquals("cancelled", server.state().bayRequests.get(0).get("status").getAsString());
    }

    @Test
    public void aTimeOutsideTheOpeningHoursIsRefused() throws Exception {
        Object bays = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repository.getLoadingBays((Continuation) continuation));
        @SuppressWarnings("unchecked")
        LoadingBayResponse dockA = ((HostApi.Result.Success<List<LoadingBayResponse>>) bays).getValue().get(0);
        LoadingBayRequestViewModel request = new LoadingBayRequestViewModel(repository, new DateFormats(), TEXTS);
        // 21:00 is outside Dock A's hours, and the last field is left empty.
        request.book(dockA, "3", "301", nextWeekday(), "Northwind Traders Ltd", "Van", "AB12 CDE", "21:00", "");
        Resource<String> refused = settled(request.getBookingState());
        assertTrue(String.valueOf(refused), refused instanceof Resource.Error);
        // The server's refusal message reaches the Error's throwable, and nothing is stored.
        assertEquals("The loading bay is closed then", refused.getThrowable().getMessage());
        assertTrue(server.state().bayRequests.isEmpty());
    }

    @Test
    public void aBayOpenAllDayExceptTodayShowsTodaysHoursNotTwentyFourSeven() {
        // Calendar numbers days from 1 for Sunday to 7 for Saturday, the same range the loop
        // builds.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        StringBuilder days = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            // The string also closes startHour and opens endHour, so today gives
            // "startHour":"07:00","endHour":"19:00" and any other day gives 00:00 to 00:00.
            String hours = day == today ? "07:00\",\"endHour\":\"19:00" : "00:00\",\"endHour\":\"00:00";
            // A comma goes before every entry but the first; day 2, if not today, adds
            // ,{"dayNumber":2,"startHour":"00:00","endHour":"00:00"}.
            days.append(day > 1 ? "," : "").append("{\"dayNumber\":").append(day).append(",\"startHour\":\"").append(hours).append("\"}");
        }
        LoadingBayResponse bay = new Gson().fromJson("{\"isAvailable\":true,\"withinOpeningHours\":true,\"openingTimes\":[" + days + "]}", LoadingBayResponse.class);
        String text = bay.determineOpeningHoursText(TEXTS, new DateFormats());
        // Although the other six days are 00:00–00:00, the text must give today's 07:00–19:00
        // range.
        assertEquals("07:00 - 19:00", text);
    }
}
