package com.dalteza.fusionapplication.feature.subscription;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.ErrorResponse;
import com.dalteza.fusionapplication.data.model.request.SubscriptionRequest;
import com.dalteza.fusionapplication.data.model.response.subscription.SubscriptionRetrieveResponse;
import com.dalteza.fusionapplication.data.repository.SubscriptionRepository;
import com.dalteza.fusionapplication.feature.sharedspace.JobSteps;
import com.dalteza.fusionapplication.feature.subscription.details.SubscriptionDetailsFragment;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** C6: a subscription's details -> cancel it (subscriptionRetrieve, subscriptionUpdate). */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Test
    public void aSubscriptionIsCancelled() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        // the user subscribes to the flowers plan (concierge putServices with a plan; no header = the app's session)
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "api/putServices").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"serviceid\":\"3\",\"plan_id\":\"301\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(c.getResponseCode() == 200);
        JsonObject sub = backend.state().subscriptions.get(backend.state().subscriptions.size() - 1);
        int id = sub.get("subscription_id").getAsInt();

        SubscriptionRetrieveResponse[] got = new SubscriptionRetrieveResponse[1];
        new SubscriptionRepository().getSubscriptionDetails(new SubscriptionRequest(id, null, null), new ResponseCallback<SubscriptionRetrieveResponse>() {
            public void onSuccess(SubscriptionRetrieveResponse response) { got[0] = response; }
            public void onError(ErrorResponse error) { throw new AssertionError(error.message); }
        });
        assertTrue(AppStart.waitFor(() -> got[0] != null, 8000));
        SubscriptionDetailsFragment.Companion.newInstance(got[0].mapToSubscriptionDetails()).display(main);

        JobSteps.shown(main, SubscriptionDetailsFragment.class).requireView().findViewById(R.id.cancel_subscription_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(AppStart.waitFor(() -> sub.get("status").getAsString().equals("cancelled"), 8000));
    }
}
