package co.rallaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import co.rallaro.sdk.services.NotificationInfo;
import co.rallaro.sdk.util.KeystoreUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SDK init: a config without notification info is refused; a full one builds the SDK and is saved,
 * so init(Context) alone (as after a reboot) starts the SDK again until the config is cleared.
 * Text the SDK's key store seals reads back as given.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxySdkInitTest {
    @Test
    public void initSavesConfigForRestart() {
        Context context = RuntimeEnvironment.getApplication();
        ProxySDKConfig.Builder builder = new ProxySDKConfig.Builder()
                .setAppId("com.example.app").setClientId("client-1").setEnv(ProxySDKEnv.STAGING);

        assertFalse(ProxySDK.init(context, builder.build()));
        assertNull(ProxySDK.getComponent());

        NotificationInfo info = new NotificationInfo.Builder()
                .setTitle("Access").setText("Ready").setNotificationChannelName("Access")
                .setGeoFenceNotificationId(9001).setForegroundServiceNotificationId(9002)
                .setLauncherActivity(Activity.class).build();
        assertTrue(ProxySDK.init(context, builder.setDefaultNotificationInfo(info).build()));
        assertNotNull(ProxySDK.getComponent());
        assertFalse(ProxySDK.isAuth());
        assertEquals("client-1", ProxySDK.fetchConfig(context).clientId);

        ProxySDK.clearConfig(context);
        assertNull(ProxySDK.fetchConfig(context));
    }

    @Test
    public void sealedTextReadsBackWithLettersBeyondLatin1() {
        KeystoreUtil keystore = new KeystoreUtil(RuntimeEnvironment.getApplication());
        String sealed = keystore.encryptString("Łódź – Zoë", "notes");
        assertEquals("Łódź – Zoë", keystore.decryptString(sealed, "notes"));
    }
}
