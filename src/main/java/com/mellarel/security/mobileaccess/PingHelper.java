/*
 * Measures the round trip of a challenge packet over a Bluetooth connection. It accepts a reply
 * only if it arrives within a bound derived from the connection interval the reply reports and the
 * given rssi term, and only if the reply decrypts to the bytes that were sent. ping sends a random
 * 17-byte packet and listens to the connection's data stream. On a malformed, slow or unverifiable
 * reply it sends a fresh packet and keeps waiting, until one reply passes or the overall timeout
 * fires. Non-Bluetooth connections get 0 at once.
 */
package com.mellarel.security.mobileaccess;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action1;

class PingHelper
{
    private static final Logger LOG = LoggerFactory.getLogger( PingHelper.class );
    // Placeholder key material (32 bytes)
    private static final byte[] RANDOM_KEY_DATA = new byte[32];

    /**
     * Timing and interval state shared by the subscribe callback and the doOnError logger. reset
     * starts a new attempt, and complete returns the elapsed time since that reset.
     */
    private static class PingState
    {
        private long mReceiveTime;
        private long mSendTime;
        private double mReceivedConnectionInterval;

        PingState()
        {
            reset( 0 );
        }
        long complete( long aReceiveTime )
        {
            mReceiveTime = aReceiveTime;
            return mReceiveTime - mSendTime;
        }

        double getConnectionInterval() {
            return mReceivedConnectionInterval;
        }

        void reset( long aSendTime ) {
            mSendTime = aSendTime;
            mReceiveTime = -1;
            mReceivedConnectionInterval = 0;
        }

        void setConnectionInterval( double aConnectionInterval ) {
            mReceivedConnectionInterval = aConnectionInterval;
        }

    }

    /**
     * Compares the tail of a from offsetA with the tail of b from offsetB. Tails of different
     * lengths are unequal. For example, a of length 17 from offset 1 and b of length 16 from
     * offset 0 both leave 16 bytes, which are then compared pairwise.
     */
    static boolean bytesEqual( byte[] a, int offsetA, byte[] b, int offsetB )
    {
        int lengthA = a.length - offsetA;
        if ( lengthA != b.length - offsetB )
        {
            return false;
        }

        for ( int i = offsetA; i < a.length; i++ )
        {
            if ( a[i] != b[offsetB++] )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the key by XORing the challenge and RANDOM_KEY_DATA, both repeated cyclically. With
     * requiredLength 32 and an 8-byte challenge, byte i uses challenge[i % 8] and table[i % 32],
     * so the challenge repeats four times.
     */
    static byte[] generateKey( int requiredLength, byte[] packetChallenge )
    {
        byte[] result = new byte[requiredLength];
        for ( int i = 0; i < requiredLength; i++ )
        {
            result[i] = (byte)(packetChallenge[i % packetChallenge.length] ^
                    RANDOM_KEY_DATA[i % RANDOM_KEY_DATA.length]);
        }

        return result;
    }

    /**
     * The last two received bytes are kept out of the decryption and used as a mask. For a 19-byte
     * reply with receivedOffset 1, bytes 1 to 16 are decrypted, and even positions are XORed with
     * the final byte and odd positions with the one before it. The result is then compared with
     * the expected data from expectedOffset, which for a 17-byte packet means 16 bytes. Challenges
     * that are not exactly 8 bytes are rejected up front.
     */
    static boolean verifyPing( byte[] packetChallenge, byte[] expectedData, int expectedOffset, byte[] receivedData, int receivedOffset )
    {
        if ( packetChallenge.length != 8 )
        {
            return false;
        }

        byte[] key = generateKey( 32, packetChallenge );
        byte id1 = receivedData[receivedData.length-2];
        byte id2 = receivedData[receivedData.length-1];

        byte[] decrypted = Util.decrypt( key, receivedData, receivedOffset, receivedData.length - 2 - receivedOffset );

        for( int i = 0; i < decrypted.length; i++ )
        {
                decrypted[i] ^= (i % 2 == 0) ? id2 : id1;
        }
        return bytesEqual( expectedData, expectedOffset, decrypted, 0 );
    }

    public static Observable<Long> ping(final GenericConnection connection, Scheduler scheduler, final Random random,
                                 final int rssi, final int maxThreshold, final int  timeout
    )
    {
        if ( connection instanceof BluetoothConnection )
        {
            return ping( (BluetoothConnection) connection, scheduler, random, rssi, maxThreshold, timeout );
        }
        return Observable.just( 0L ).observeOn( scheduler );
    }

    public static Observable<Long> ping(final BluetoothConnection bleConnection,
                                 final Scheduler scheduler, final Random random, final int rssi,
                                 final int maxThreshold, final int timeout
    )
    {
        final PingState state = new PingState();
        return Observable.unsafeCreate( new Observable.OnSubscribe<Long>() {
            @Override
            public void call(final Subscriber<? super Long> subscriber)
            {
                // The first byte is fixed and the other 16 are random. A reply must repeat that
                // first byte, and verifyPing checks it against the 16 random bytes.
                final byte[] packetArray = new byte[17];
                random.nextBytes( packetArray );
                packetArray[0] = (byte) 0x81;

                // The timer is reset just before sending, so the measured time covers the send as
                // well as the reply.
                state.reset(scheduler.now());

                bleConnection.sendRaw( packetArray );

                subscriber.add(bleConnection.data()
                        .observeOn(scheduler)
                        .subscribe(new Action1<byte[]>() {
                            @Override
                            public void call(final byte[] received) {
                                // Each retry refills the same packetArray, so later checks compare
                                // against the most recently sent bytes rather than the first
                                // packet.
                                if ( received.length != 19 || received[0] != packetArray[0] ) {
                                    // Try sending again [ broken response ]
                                    state.reset(scheduler.now());
                                    random.nextBytes( packetArray );
                                    packetArray[0] = (byte) 0x81;
                                    bleConnection.sendRaw( packetArray );
                                    return;
                                }


                                final long receiveTime = state.complete(scheduler.now());

                                // Reads the last two bytes as a big-endian unsigned 16-bit value
                                // and scales it by 1.25. For example, 0x00 0x18 gives 24, and 24 ×
                                // 1.25 = 30.0.
                                final double connectionInterval = 1.25 * (((received[received.length - 2] & 0xFF) << 8) | (received[received.length - 1] & 0xFF));
                                state.setConnectionInterval(connectionInterval);

                                // With an interval of 30.0, rssi -60 and maxThreshold 50, the
                                // estimate is 20 + 60 - 60 = 20, and min(20, 50) = 20. A round
                                // trip above 20 scheduler milliseconds triggers a resend.
                                final double expectedRTTEstimate = 20 + 2 * (connectionInterval) + rssi;

                                final double thresholdWithRSSI = Math.min(expectedRTTEstimate, maxThreshold);

                                LOG.debug("Ping RTT: {}, threshold = {}", receiveTime, thresholdWithRSSI);

                                if (receiveTime > thresholdWithRSSI) {
                                    // Try sending again [ round trip delay too long ]
                                    state.reset(scheduler.now());
                                    random.nextBytes( packetArray );
                                    packetArray[0] = (byte) 0x81;
                                    bleConnection.sendRaw( packetArray );
                                    return;
                                }

                                // The challenge comes from the advertised manufacturer data, and
                                // verifyPing rejects it unless it is 8 bytes.
                                final byte [] associatedChallenge = bleConnection.getAssociatedConnectionData().getManufacturerSpecificData().getRawData();
                                if (!verifyPing( associatedChallenge, packetArray, 1, received, 1)) {
                                    // Try sending again [ bad verification ]
                                    state.reset(scheduler.now());
                                    random.nextBytes(packetArray);
                                    packetArray[0] = (byte) 0x81;
                                    bleConnection.sendRaw( packetArray );
                                    return;
                                }

                                // Completing lets the subscription registered through
                                // subscriber.add be released, which stops listening to the data
                                // stream.
                                subscriber.onNext(receiveTime);
                                subscriber.onCompleted();
                            }
                        }));
            }
        }).timeout( timeout, TimeUnit.MILLISECONDS, scheduler).doOnError(
                new Action1<Throwable>()
                {
                    @Override
                    public void call( Throwable throwable ) {
                        // Runs on any error, including the TimeoutException raised when no reply
                        // passes within timeout milliseconds, and logs the interval currently held
                        // in state.
                        LOG.info("Connection Interval: " + state.getConnectionInterval() +"" );
                    }
                });
    }
}
