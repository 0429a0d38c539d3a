package com.dalteza.fusionapplication.feature.hid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.hid.cards.HidCardsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** E2: from the home menu's "mobile_access", an invitation code sets the endpoint up and its key is listed. */
@RunWith(RobolectricTestRunner.class)
public class HidCardsJobTest {

    @Test
    public void invitationCodeAddsAKeyToTheList() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("mobile_access", null, null);
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HidCardsFragment, 3000));
        HidCardsFragment cards = (HidCardsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);

        cards.requireView().findViewById(R.id.btn_register).performClick();
        Dialog registration = ShadowDialog.getLatestDialog();
        EditText code = registration.findViewById(R.id.etInvitationCode);
        code.setText("abcd1234efgh5678");
        assertEquals("ABCD-1234-EFGH-5678", code.getText().toString());
        registration.findViewById(R.id.btn_new_registration).performClick();

        assertTrue(AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != registration, 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShowCards).performClick();

        RecyclerView keys = cards.requireView().findViewById(R.id.rv_hid_keys);
        assertTrue(AppStart.waitFor(() -> keys.getAdapter().getItemCount() == 1, 3000));
    }
}
