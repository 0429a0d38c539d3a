package com.aberdeenstandard.bcnfira;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.room.MultiInstanceInvalidationService;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.feature.hid.service.HidService;
import com.mellarel.security.mobileaccess.MobileAccessProvider;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own CbreApplication, started as the platform starts a fresh process: the services that the app
 * binds in its own process (Room's invalidation service, which the start's geofence database binds, and the
 * HID-style key service) answer bindService (Robolectric does not bind declared services by itself), and the
 * Gallagher-style SDK's process-wide instance, which Robolectric keeps from the previous test, is gone. It runs
 * in its default process (TestBareApplication.inDefaultProcess).
 * The phone has NFC hardware from the start, as the access screens expect (Android caches its NFC manager
 * for the process, so it must be there before any screen asks).
 */
public class TestCbreApplication extends CbreApplication {

    @Override
    public void onCreate() {
        TestBareApplication.inDefaultProcess(this);
        try {
            Field instance = MobileAccessProvider.class.getDeclaredField("sMobileAccess");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        bindInProcess(MultiInstanceInvalidationService.class);
        bindInProcess(HidService.class);
        super.onCreate();
    }

    private void bindInProcess(Class<? extends Service> cls) {
        Intent intent = new Intent(this, cls);
        Service service = Robolectric.setupService(cls);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(this, cls), service.onBind(intent));
    }
}
