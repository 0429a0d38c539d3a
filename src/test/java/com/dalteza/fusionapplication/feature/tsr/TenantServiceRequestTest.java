/*
 * Drives the service request view models directly, without any screens, against a fresh
 * BackendServer for each test. Setup points the app's static API URLs at the server and builds a
 * Retrofit client with AuthInterceptor, which backs a TsrRepositoryImpl. One test loads the form,
 * submits a request, then lists the groups and expects the request in the open group. Each
 * LiveData result is awaited with settled, which pumps the main looper until loading ends.
 */
package com.dalteza.fusionapplication.feature.tsr;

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
import com.dalteza.fusionapplication.data.HostApiImpl;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.Resource;
import com.dalteza.fusionapplication.data.model.response.DateFormats;
import com.dalteza.fusionapplication.data.model.response.tsr.Category;
import com.dalteza.fusionapplication.data.model.response.tsr.TsrFormResponse;
import com.dalteza.fusionapplication.data.model.response.tsr.TsrRequestsItem;
import com.dalteza.fusionapplication.data.repository.TsrRepositoryImpl;
import com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingViewModel;
import com.dalteza.fusionapplication.feature.tsr.request.TsrRequestViewModel;
import com.dalteza.fusionapplication.feature.tsr.requestgroups.TsrRequestGroupsViewModel;
import com.google.gson.Gson;

import java.util.List;

import backend.BackendServer;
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

/** Load the request form, send a request, find it in the user's request groups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TenantServiceRequestTest {

    /**
     * Lets the view models run without app resources: every string is "text " plus its id, so id 7
     * gives "text 7", and every colour is 0.
     */
    private static final ResourceProvider TEXTS = new ResourceProvider() {
        @Override public String getString(int id) { return "text " + id; }
        @Override public String getString(int id, Object... args) { return "text " + id; }
        @Override public String getQuantityString(int id, int quantity, Object... args) { return "text " + id; }
        @Override public int getColor(int id) { return 0; }
    };

    private BackendServer server;
    private TsrRepositoryImpl repository;
    /**
     * Shared by all three view models; its buildingID is set to "101" in setup.
     */
    private final BuildingDataModel building = new BuildingDataModel();

    @Before
    public void pointTheAppAtTheStandInBackend() {
        // A new server for each test, stopped in the @After method.
        server = new BackendServer().start();
        AppSettings.serverUrl = server.url();
        // Order matters: apiUrl is built from serverUrl and BASE_URL_API from apiUrl, and Retrofit
        // below reads BASE_URL_API.
        AppConsts.apiUrl = AppSettings.serverUrl + AppConsts.apiPrefix;
        AppConsts.BASE_URL_API = AppConsts.apiUrl;
        // The holder is built with the test application before the interceptor and repository are
        // used; the instance itself is not kept.
        new AppContextHolder(RuntimeEnvironment.getApplication());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConsts.BASE_URL_API)
                .client(new OkHttpClient.Builder().addInterceptor(new AuthInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        repository = new TsrRepositoryImpl(new HostApiImpl(new Gson(), retrofit));
        building.buildingID = "101";
    }

    @After
    public void stopTheBackend() {
        server.stop();
    }

    /**
     * Waits up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds. It
     * returns the value even if it is still null or Loading, so the caller's assertion message
     * then shows that value.
     */
    private static <T> Resource<T> settled(LiveData<Resource<T>> state) throws InterruptedException {
        for (int i = 0; i < 500 && (state.getValue() == null || state.getValue() instanceof Resource.Loading); i++) {
            // LiveData updates posted to the main thread are delivered only when its looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return state.getValue();
    }

    @Test
    public void aSentRequestIsListedInItsGroup() throws Exception {
        TsrLandingViewModel landing = new TsrLandingViewModel(repository, building);
        landing.fetchTsrForm("Tsr");
        Resource<TsrFormResponse> form = settled(landing.getTsrFormObservable());
        // String.valueOf puts the failed or unfinished result into the assertion message.
        assertTrue(String.valueOf(form), form instanceof Resource.Success);
        Category issue = form.getData().getCategories().getIssueCategories().get(0);
        assertEquals("Heating and cooling", issue.getName());

        TsrRequestViewModel request = new TsrRequestViewModel(repository, building, TEXTS);
        // Sends for the form's first tenant, with the first issue category and that category's
        // first sub-category.
        request.submit("Tsr", form.getData().getTenants().get(0), "Issue", issue, issue.getSubCategories().get(0),
                "Meeting room 3 is too warm", false, null);
        Resource<String> sent = settled(request.getSubmissionObservable());
        assertTrue(String.valueOf(sent), sent instanceof Resource.Success);

        TsrRequestGroupsViewModel groups = new TsrRequestGroupsViewModel(repository, building, new DateFormats(), TEXTS);
        groups.fetchTsrs("Tsr");
        Resource<List<TsrRequestsItem>> listed = settled(groups.getGroupsObservable());
        assertTrue(String.valueOf(listed), listed instanceof Resource.Success);
        // The first group must be Open, and its first job must be the request just sent, shown as
        // category / sub-category.
        assertEquals("Open", listed.getData().get(0).getGroup());
        assertEquals("Heating and cooling / Too hot", listed.getData().get(0).getJobs().get(0).getTsr().getFault());
    }
}
