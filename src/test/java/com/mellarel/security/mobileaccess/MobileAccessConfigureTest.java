package com.mellarel.security.mobileaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileAccessConfigureTest {
    @Test
    public void configureOpensAnEmptyCredentialStore() {
        Application app = RuntimeEnvironment.getApplication();
        MobileAccess access = MobileAccessProvider.configure(app, null, "unlock", "foreground");
        assertTrue(access.getMobileCredentials().isEmpty());
        access.setBluetoothBackgroundScanMode(BluetoothScanMode.BACKGROUND_LOW_POWER);
        assertEquals(BluetoothScanMode.BACKGROUND_LOW_POWER, access.getBluetoothBackgroundScanMode());
        access.setScanning(true);
    }
}
