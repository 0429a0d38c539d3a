package com.dalteza.fusionapplication.feature.tsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingFragment;
import com.dalteza.fusionapplication.feature.tsr.request.TsrRequestFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D5 from the start: the service request tile loads the form and sends a request (integration getFormVariables, sendTsr). */
@RunWith(RobolectricTestRunner.class)
public class TenantServiceRequestJobTest {

    @Test
    public void aRequestIsSentFromTheServiceRequestTile() {
        BackendServer backend = AppStart.backend();
        int sent = backend.state().tsrs.size();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("tenant_service_request", UiUtils.findMenuModel(main, "tenant_service_request"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof TsrLandingFragment, 5000));
        View newRequest = shown[0].requireView().findViewById(R.id.newRequestButton);
        assertTrue(AppStart.waitFor(newRequest::isEnabled, 10000));
        newRequest.performClick();

        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof TsrRequestFragment, 5000));
        View form = shown[0].requireView();
        ((TextView) form.findViewById(R.id.descriptionInput)).setText("The kitchen tap drips.");
        form.findViewById(R.id.submitButton).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().tsrs.size() == sent + 1, 10000));
        assertEquals("The kitchen tap drips.", backend.state().tsrs.get(sent).get("job_detail").getAsString());
    }
}
