/*
 * Exercises the view model's scan handling without any screen. Before each test, a fresh local
 * backend is started, the static URL settings are pointed at it, and a QrScannerViewModel is built
 * over a Retrofit client. The scan helper passes a scanner answer through IntentIntegrator's
 * parser into onScanSuccess and then polls the view model's results. The backend is stopped after
 * each test.
 */
package com.dalteza.fusionapplication.feature.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalteza.fusionapplication.common.base.AppContextHolder;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.common.consts.AppSettings;
import com.dalteza.fusionapplication.data.AuthInterceptor;
import com.dalteza.fusionapplication.data.HostApiImpl;
import com.dalteza.fusionapplication.data.model.Resource;
import com.dalteza.fusionapplication.feature.mobileaccess.BuildingAccessApiImpl;
import com.google.gson.Gson;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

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

/** The QR door opening's error path: a scanned code that is no door of the user's building is refused with the backend's reason. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrDoorOpeningTest {

    private BackendServer server;
    private QrScannerViewModel viewModel;

    @Before
    public void pointTheAppAtTheStandInBackend() {
        server = new BackendServer().start();
        // Order matters: apiUrl is built from serverUrl plus the API prefix, and BASE_URL_API
        // copies apiUrl, so each must be set after the value it reads.
        AppSettings.serverUrl = server.url();
        AppConsts.apiUrl = AppSettings.serverUrl + AppConsts.apiPrefix;
        AppConsts.BASE_URL_API = AppConsts.apiUrl;
        // Constructed only for its effect; the instance is not kept. The test runs under a plain
        // Application, so this setup is done here.
        new AppContextHolder(RuntimeEnvironment.getApplication());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConsts.BASE_URL_API)
                .client(new OkHttpClient.Builder().addInterceptor(new AuthInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        viewModel = new QrScannerViewModel(new BuildingAccessApiImpl(new HostApiImpl(new Gson(), retrofit)));
    }

    @After
    public void stopTheBackend() {
        server.stop();
    }

    /** What QrScannerFragment.onActivityResult does with the scanner's answer. */
    private Resource<String> scan(String contents) throws InterruptedException {
        Intent answer = new Intent().putExtra(Intents.Scan.RESULT, contents);
        // The matching request code and RESULT_OK let the parser accept the answer; getContents
        // returns the scanned text.
        String scanned = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, answer).getContents();
        viewModel.onScanSuccess(scanned);
        // Idles the main looper so posted results get delivered. It runs at most 500 rounds with a
        // 10 ms sleep each, about 5 seconds. If nothing arrives, the helper returns null and the
        // instanceof assertion fails.
        for (int i = 0; i < 500 && viewModel.getResults().getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return viewModel.getResults().getValue();
    }

    @Test
    public void aCodeThatIsNoDoorIsRefusedWithTheBackendsReason() throws Exception {
        Resource<String> result = scan("DOOR-201-LOBBY");
        assertTrue(String.valueOf(result), result instanceof Resource.Error);
        assertEquals("This QR code is not a door of your building", result.getThrowable().getMessage());
        // A refused code must leave the backend with no recorded opening.
        assertTrue(server.state().doorOpenings.isEmpty());
    }
}
