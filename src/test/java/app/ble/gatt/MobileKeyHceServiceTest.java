package app.ble.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.StandInMobileKeys;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** F5: the HCE service answering a reader's APDUs with the device's mobile key. */
@RunWith(RobolectricTestRunner.class)
public class MobileKeyHceServiceTest {
    private static final byte[] SELECT_SEOS = HexUtils.toBytes("00A404000AA000000440000101000100");
    private static final byte[] SELECT_OTHER = HexUtils.toBytes("00A4040008F04D4F42494C450100");

    @Test
    public void readerSelectingTheKeyIsAnsweredOnceAKeyIsThereAndOtherAidsAreRefused() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        MobileKeysApi.getInstance().initialize(context);
        MobileKeyHceService service = Robolectric.setupService(MobileKeyHceService.class);

        assertNull("a device without keys must stay silent", service.processCommandApdu(SELECT_SEOS, null));

        ((StandInMobileKeys) MobileKeysApi.getInstance().getMobileKeys()).installKey(new MobileKey() {});
        assertArrayEquals(HexUtils.toBytes("9000"), service.processCommandApdu(SELECT_SEOS, null));
        assertArrayEquals(HexUtils.toBytes("6A82"), service.processCommandApdu(SELECT_OTHER, null));
    }
}
