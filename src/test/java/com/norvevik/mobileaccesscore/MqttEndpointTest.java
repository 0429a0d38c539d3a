/*
 * Tests MqttConnectionManager.parseRegion, which reads the AWS region from an IoT endpoint host
 * and throws IllegalArgumentException for hosts of any other shape. It also checks that connect
 * fails with that same exception on a bad endpoint and leaves the manager's connecting flag false.
 * The Robolectric runner supplies the Android Handler and main Looper that the manager uses.
 */
package com.norvevik.mobileaccesscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MQTT endpoint rules the connection and its URL signature rest on. */
@RunWith(RobolectricTestRunner.class)
public class MqttEndpointTest {

    @Test
    public void readsTheRegionOfAnIotEndpointWithOrWithoutPortAndChinaSuffix() {
        // The ":443" port suffix does not stop parsing: the region is the host segment that
        // follows "iot.".
        assertEquals("us-east-1", MqttConnectionManager.parseRegion("abc.iot.us-east-1.amazonaws.com:443").getName());
        // The ".amazonaws.com.cn" suffix is accepted as well as ".amazonaws.com".
        assertEquals("cn-north-1", MqttConnectionManager.parseRegion("abc.iot.cn-north-1.amazonaws.com.cn").getName());
    }

    @Test
    public void rejectsEndpointsOfAnotherShape() {
        assertThrows(IllegalArgumentException.class, () -> MqttConnectionManager.parseRegion("abc.example.com:443"));
        // Anything after "amazonaws.com" other than ".cn" is rejected.
        assertThrows(IllegalArgumentException.class, () -> MqttConnectionManager.parseRegion("abc.iot.us-east-1.amazonaws.com.uk"));
        // The segment before the region must be "iot"; "data" is rejected.
        assertThrows(IllegalArgumentException.class, () -> MqttConnectionManager.parseRegion("abc.data.us-east-1.amazonaws.com"));
    }

    @Test
    public void aRejectedEndpointLeavesNoAttemptMarkedAsConnecting() {
        MqttConnectionManager manager = new MqttConnectionManager(new OpenpathForegroundService(), null);
        // The test sets the handler itself, on the main looper, so the manager has one in this
        // run.
        manager.handler = new Handler(Looper.getMainLooper());
        // "abc.example.com" is a host that parseRegion rejects, so connect should throw before any
        // connection is made.
        manager.updateCredentials("abc.example.com", new StaticCredentialsProvider(new BasicSessionCredentials("key", "secret", "token")));

        assertThrows(IllegalArgumentException.class, manager::connect);
        assertFalse(manager.connecting);
    }
}
