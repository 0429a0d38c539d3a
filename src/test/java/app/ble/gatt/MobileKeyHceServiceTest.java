/*
 * Checks the HCE service that answers a reader's APDUs, and the SDK switch that turns it off and
 * on. The first test calls processCommandApdu directly: before a key is installed the service
 * returns null, afterwards it answers the key's SELECT and refuses another AID. The second test
 * asks the package manager which services are bound to HostApduService.SERVICE_INTERFACE, before
 * and after disableHce and enableHce.
 */
package app.ble.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.cardemulation.HostApduService;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.internal.StandInMobileKeys;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HCE service answering a reader's APDUs with the device's mobile key, and the SDK's switch of it. */
@RunWith(RobolectricTestRunner.class)
public class MobileKeyHceServiceTest {
    /**
     * The command the service answers with 9000 once a key is installed.
     */
    private static final byte[] SELECT_SEOS = HexUtils.toBytes("00A404000AA000000440000101000100");
    /**
     * A SELECT for another application, which gets 6A82.
     */
    private static final byte[] SELECT_OTHER = HexUtils.toBytes("00A4040008F04D4F42494C450100");

    @Test
    public void readerSelectingTheKeyIsAnsweredOnceAKeyIsThereAndOtherAidsAreRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // The device reports HCE support before the SDK starts.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        MobileKeysApi.getInstance().initialize(context);
        MobileKeyHceService service = Robolectric.setupService(MobileKeyHceService.class);

        assertNull("a device without keys must stay silent", service.processCommandApdu(SELECT_SEOS, null));

        ((StandInMobileKeys) MobileKeysApi.getInstance().getMobileKeys()).installKey(new MobileKey() {});
        // The same command after a key is installed now gets 9000.
        assertArrayEquals(HexUtils.toBytes("9000"), service.processCommandApdu(SELECT_SEOS, null));
        assertArrayEquals(HexUtils.toBytes("6A82"), service.processCommandApdu(SELECT_OTHER, null));
    }

    @Test
    public void theHceSwitchTurnsTheCardEmulationServiceOfTheManifestOffAndOn() {
        Context context = RuntimeEnvironment.getApplication();
        MobileKeysApi.getInstance().initialize(context);
        ReaderConnectionController readers = MobileKeysApi.getInstance().getReaderConnectionController();
        // Before any switch, the manifest's HceService is offered for card emulation.
        assertTrue(cardEmulationServices(context).contains(HceService.class.getName()));

        // disableHce turns the component off, so the query no longer lists it; enableHce brings it
        // back.
        readers.disableHce();
        assertFalse(cardEmulationServices(context).contains(HceService.class.getName()));

        readers.enableHce();
        assertTrue(cardEmulationServices(context).contains(HceService.class.getName()));
    }

    /** The app's services that the system offers readers for card emulation. */
    private static List<String> cardEmulationServices(Context context) {
        // Limited to this app's package, so only its own card emulation services are listed.
        Intent intent = new Intent(HostApduService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        return context.getPackageManager().queryIntentServices(intent, 0).stream()
                .map(info -> info.serviceInfo.name).collect(Collectors.toList());
    }
}
