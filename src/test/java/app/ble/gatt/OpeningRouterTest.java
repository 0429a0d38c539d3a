/*
 * Calls OpeningRouter.routeOpening with hand-built triggers and two readers, one with a host name
 * and one without, and records which network action the router takes. A true result leaves the
 * opening to BLE. On false the router has acted itself, calling either openNetwork with a fallback
 * flag or refuseNetwork. trigger builds an OpeningTrigger from a connection mode, an optional
 * network condition and the wish to fall back.
 */
package app.ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger.ConnectionMode;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.internal.DoNotOpenNetworkAction;
import com.assaabloy.mobilekeys.api.ble.internal.DoOpenNetworkAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The choice between opening a reader over BLE and over the network. */
public class OpeningRouterTest {
    private final List<String> actions = new ArrayList<>();
    /**
     * Records each network opening with the fallback flag the router passed, which can differ from
     * the trigger's.
     */
    private final DoOpenNetworkAction openNetwork = (reader, type, fallback) -> actions.add("network fallback=" + fallback);
    private final DoNotOpenNetworkAction refuseNetwork = () -> actions.add("refused");
    /**
     * A reader with a network address; bleReader has none.
     */
    private final Reader networkReader = new Reader("reader.local");
    private final Reader bleReader = new Reader(null);

    private static OpeningTrigger trigger(ConnectionMode mode, Boolean useNetwork, boolean fallback) {
        return new OpeningTrigger() {
            @Override
            public ConnectionMode getConnectionMode() {
                return mode;
            }

            @Override
            public NetworkCondition getNetworkCondition() {
                // A null argument leaves the trigger without a network condition; otherwise every
                // reader gets the same answer.
                return useNetwork == null ? null : reader -> useNetwork;
            }

            @Override
            public boolean failedNetworkShouldFallbackToBle() {
                return fallback;
            }
        };
    }

    private boolean route(OpeningTrigger trigger, Reader reader) {
        // The first argument is null and the type is always PROXIMITY, so only the trigger and the
        // reader vary.
        return OpeningRouter.routeOpening(null, trigger, OpeningType.PROXIMITY, reader, openNetwork, refuseNetwork);
    }

    @Test
    public void networkCapableReadersGoOverTheNetworkAndFallBackToBleOnlyWhereBleIsAllowed() {
        // BLE_ONLY keeps even a network-capable reader on BLE.
        assertTrue(route(trigger(ConnectionMode.BLE_ONLY, null, true), networkReader));
        // BLE_AND_NETWORK and NETWORK_ONLY both go over the network; each trigger asks for
        // fallback, yet the recorded flags are true and then false, so fallback is passed on only
        // where BLE is allowed.
        assertFalse(route(trigger(ConnectionMode.BLE_AND_NETWORK, null, true), networkReader));
        assertFalse(route(trigger(ConnectionMode.NETWORK_ONLY, null, true), networkReader));
        assertEquals(List.of("network fallback=true", "network fallback=false"), actions);
    }

    @Test
    public void aReaderThatMayNotUseTheNetworkGoesOverBleUnlessTheTriggerIsNetworkOnly() {
        // A condition answering false keeps a network reader on BLE, and a reader without an
        // address stays on BLE even when the condition says yes.
        assertTrue(route(trigger(ConnectionMode.BLE_AND_NETWORK, false, true), networkReader));
        assertTrue(route(trigger(ConnectionMode.BLE_AND_NETWORK, true, true), bleReader));
        // Under NETWORK_ONLY the same two cases are refused, each calling refuseNetwork once.
        assertFalse(route(trigger(ConnectionMode.NETWORK_ONLY, false, true), networkReader));
        assertFalse(route(trigger(ConnectionMode.NETWORK_ONLY, true, true), bleReader));
        assertEquals(List.of("refused", "refused"), actions);
    }
}
