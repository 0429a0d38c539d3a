package com.dalteza.fusionapplication.feature.myqrcode;

import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B9: the profile tile shows the user's QR pass, drawn from the code the backend issues (getQrCode). */
@RunWith(RobolectricTestRunner.class)
public class MyQrCodeTest {

    @Test
    public void theUsersQrPassIsShown() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("my_profile", UiUtils.findMenuModel(main, "my_profile"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentMyQRCode, 5000));
        ImageView qr = shown[0].requireView().findViewById(R.id.ivQR);
        assertTrue(AppStart.waitFor(() -> qr.getDrawable() != null, 10000));
    }
}
