package com.aberdeenstandard.bcnfira;

import android.content.ComponentName;
import android.content.Intent;
import androidx.room.MultiInstanceInvalidationService;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.mellarel.security.mobileaccess.MobileAccessProvider;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own CbreApplication, started as the platform starts a fresh process: a service that the libraries
 * declare in their manifests (Room's invalidation service, which the start's geofence database binds) is bound
 * in this process before onCreate runs (Robolectric does not bind declared services by itself), and the
 * Gallagher-style SDK's process-wide instance, which Robolectric keeps from the previous test, is gone.
 */
public class TestCbreApplication extends CbreApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = MobileAccessProvider.class.getDeclaredField("sMobileAccess");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MultiInstanceInvalidationService invalidation = Robolectric.setupService(MultiInstanceInvalidationService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MultiInstanceInvalidationService.class),
                invalidation.onBind(new Intent(this, MultiInstanceInvalidationService.class)));
        super.onCreate();
    }
}
