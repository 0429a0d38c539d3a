/*
 * Starts an in-process Moquette MQTT broker on a free local port and an OpenpathCloudServer wired
 * to it. It then provisions the core and checks that adding an entry on the cloud side leads to a
 * second items callback. The system properties aws.iot.endpoint and openpath.api.url point the
 * core at these local servers, so setUp must run before provisioning, and tearDown clears the
 * properties again. An intercept handler on the broker records each subscribed topic filter.
 * waitFor drives the Robolectric main looper while polling a condition, so callbacks posted there
 * get delivered.
 */
package com.norvevik.mobileaccesscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalteza.fusionapplication.feature.openpath.OpenpathEventHandlerBase;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.io.InputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import openpathserver.DoorReader;
import openpathserver.OpenpathCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MQTT: provisioning connects the core's MQTT manager (Paho) to the cloud's broker and
 * subscribes to the credential's topic; when the site gets a new door the cloud says so there, and
 * the core syncs the user's items again.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttItemsSyncTest {
    /**
     * The broker is started in setUp and stopped in tearDown, after the core has been
     * unprovisioned.
     */
    private final Server broker = new Server();
    /**
     * This list is copy-on-write because onSubscribe runs on broker threads while the test thread
     * reads the list.
     */
    private final List<String> subscribed = new CopyOnWriteArrayList<>();
    private OpenpathCloudServer cloud;
    private DoorReader reader;

    @Before
    public void setUp() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the broker
        // can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        // "disabled" turns off the websocket listener. No persistence keeps broker state in memory
        // only, and anonymous clients are accepted, so a client without a user name can connect.
        config.setProperty("websocket_port", "disabled");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("allow_anonymous", "true");
        broker.startServer(config);
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "test";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                // Records each subscription's topic filter, which the test later checks for the
                // credential's events topic.
                subscribed.add(message.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        });
        // The core's MQTT client reads this URL, so it connects to the local broker over plain
        // TCP.
        System.setProperty("aws.iot.endpoint", "tcp://127.0.0.1:" + port);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("openpath_reader.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        reader = new DoorReader(7, "C0:FF:EE:00:00:07", keys, "changeit".toCharArray());
        // Port 0 lets the cloud pick a free port; its base URL is known only after start, which is
        // why the API URL property is set after start.
        cloud = new OpenpathCloudServer(0, "readers.test");
        // The cloud is given an IoT-shaped host, which parseRegion accepts (region us-east-1),
        // together with the local broker URL it actually uses.
        cloud.useBroker("op-site.iot.us-east-1.amazonaws.com", "tcp://127.0.0.1:" + port);
        cloud.addEntry(31, "Main entrance", reader);
        cloud.start();
        System.setProperty("openpath.api.url", cloud.baseUrl());
    }

    @After
    public void tearDown() {
        // The core is a singleton, so it is unprovisioned first; the next test then starts from a
        // clean core, and the core disconnects before the broker goes down.
        OpenpathMobileAccessCore.getInstance().unprovision();
        cloud.stop();
        broker.stopServer();
        System.clearProperty("aws.iot.endpoint");
        System.clearProperty("openpath.api.url");
    }

    @Test
    public void syncsTheItemsWhenTheCloudSaysTheyChanged() throws Exception {
        // Copy-on-write because onItemsSet may be called from a thread other than the test thread.
        List<List<String>> itemSets = new CopyOnWriteArrayList<>();
        OpenpathMobileAccessCore core = OpenpathMobileAccessCore.getInstance();
        core.init(RuntimeEnvironment.getApplication(), new OpenpathEventHandlerBase() {
            @Override
            public void onItemsSet(ArrayList<OpenpathItem> items) {
                List<String> names = new ArrayList<>();
                for (OpenpathItem item : items) {
                    names.add(item.getName());
                }
                itemSets.add(names);
            }

            @Override
            public void onUnlockResponse(OpenpathRequestResponse response) {
            }
        });

        core.provision("op-test-token");
        // Waits for both the first items sync and the subscription to the credential's events
        // topic. The latter must be in place before the change below, or the cloud's message would
        // not reach the core.
        assertTrue(waitFor(() -> itemSets.size() == 1 && subscribed.contains("op/credentials/0/events")));
        assertEquals(List.of("Main entrance"), itemSets.get(0));

        // Adding an entry makes the cloud publish on that topic, which should make the core fetch
        // the items again.
        cloud.addEntry(32, "Loading dock", reader);

        // The second sync holds both entries, in the order the cloud added them.
        assertTrue(waitFor(() -> itemSets.size() == 2));
        assertEquals(List.of("Main entrance", "Loading dock"), itemSets.get(1));
    }

    /**
     * Polls up to 500 times; each round runs all tasks pending on the main looper, checks the
     * condition, then sleeps 20 ms, so it gives up after roughly 10 s.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
