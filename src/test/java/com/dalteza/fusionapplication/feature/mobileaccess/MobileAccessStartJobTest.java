package com.dalteza.fusionapplication.feature.mobileaccess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import co.rallaro.sdk.ProxySDK;

import com.aberdeenstandard.bcnfira.AppStart;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.data.model.Resource;

import gallagher.GallagherManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application sets up each access SDK through its MobileAccessController, and after a
 * reboot MainBroadcastReceiver has the controller start them again (the Openpath-style manager
 * picks up the device's earlier provisioning).
 */
@RunWith(RobolectricTestRunner.class)
public class MobileAccessStartJobTest {

    @Test
    public void setsUpTheSdksAtStartAndStartsThemAgainAfterReboot() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.launch();

        MobileAccessController controller = ((CbreApplication) app).getMobileAccessManager();
        assertNotNull(controller);
        assertTrue(GallagherManager.isInitialized());
        assertTrue(ProxySDK.getInitStatus());

        // The device was provisioned before it restarted; nothing has read that yet.
        app.getSharedPreferences("openpath_manager", Context.MODE_PRIVATE).edit().putString("mobile_token", "op-1").commit();
        assertFalse(controller.getOpenPathManager().getSyncState().getValue().getSecond() instanceof Resource.Success);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(AppStart.waitFor(() ->
                controller.getOpenPathManager().getSyncState().getValue().getSecond() instanceof Resource.Success, 5000));
    }
}
