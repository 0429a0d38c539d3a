/*
 * Manages one Bluetooth LE GATT link to a peripheral exposing the door service, acting both as the
 * platform's GATT callback and as the connection object handed to callers. Every platform callback
 * and every action method is reposted onto the main thread, so the shared state (gatt handle, data
 * characteristic, write-in-flight flag, fragment queue and pending notification subscriber) is
 * only touched there. Setup runs connect, then onConnectionStateChange, then onServicesDiscovered,
 * which reaches Connected; notifications are enabled after that. Outgoing frames are split into
 * fragments and written one at a time, and incoming notifications feed a defragmenter that is also
 * the data stream.
 */
package com.mellarel.security.mobileaccess;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import rx.subjects.PublishSubject;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

class DefaultBluetoothConnection extends BluetoothGattCallback implements BluetoothConnection
{
  private static final Logger LOG = LoggerFactory.getLogger(DefaultBluetoothConnection.class);
  /**
   * Set by onServicesDiscovered and null until then; it is the target of every data and
   * notification write.
   */
  private BluetoothGattCharacteristic mBluetoothGattCharacteristic;
  /**
   * Subscriber of a pending enableNotifications call, held until onDescriptorWrite completes it or
   * a disconnect fails it; null when none is pending.
   */
  private Subscriber<? super Void> mEnableNotificationsSubscriber;
  /**
   * Assigned only when the platform reports STATE_CONNECTED and never cleared, so a non-null value
   * also means a connection was made at some point; the retry test on disconnect relies on this.
   */
  private BluetoothGatt mGatt;
  private BluetoothConnection.State mState;
  private final AssociatedConnectionData mAssociatedConnectionData;
  private final Context mContext;
  private final BluetoothPeripheral mPeripheral;
  private final PublishSubject<BluetoothConnection.State> mStateChanges;

  private final FidoU2fDefragmenter mDefragmenter;
  private final FidoU2fFragmenter mFragmenter;

  private final String mDeviceId;
  private final Handler mMainThreadHandler;
  /**
   * Counts reconnect attempts after early connection failures; the disconnect handler caps it at
   * two.
   */
  private int mConnectRetryCount;

  /**
   * True while a characteristic or descriptor write is outstanding; only one GATT write is issued
   * at a time, so queued fragments wait until a write callback clears it.
   */
  private boolean mWriting;
  /**
   * Fragments waiting to be written, oldest first; emptied on the final disconnect.
   */
  private final Queue<byte[]> mFragmentQueue;

  DefaultBluetoothConnection(Context context, BluetoothPeripheral peripheral, AssociatedConnectionData associatedConnectionData)
  {
    mState = BluetoothConnection.State.Disconnected;
    mStateChanges = PublishSubject.create();
    mDefragmenter = FidoU2fDefragmenter.create(20);
    mFragmenter = new FidoU2fFragmenter(20);
    mConnectRetryCount = 0;
    mWriting = false;
    mFragmentQueue = new ArrayDeque<byte[]>();

    mContext = context;
    mPeripheral = peripheral;
    mAssociatedConnectionData = associatedConnectionData;
    // Every state change goes through this handler so it runs on the app's main thread.
    mMainThreadHandler = new Handler(context.getMainLooper());
    mDeviceId = mPeripheral.getId();
  }

  /**
   * Collapses the Bluetooth states into the generic ones: the three setup phases all map to
   * Connecting (ConnectedDiscoveringServices becomes Connecting, for example), while the other
   * states map one to one.
   */
  public static Observable<GenericConnection.State> mapToGenericStateChanges(Observable<BluetoothConnection.State> bluetoothStateObservable)
  {
    return bluetoothStateObservable.map(new Func1<BluetoothConnection.State, GenericConnection.State>()
    {
      public GenericConnection.State call(BluetoothConnection.State state)
      {
        switch (state)
        {
          case Disconnected:
            return GenericConnection.State.Disconnected;

          case Disconnecting:
            return GenericConnection.State.Disconnecting;

          case Connecting:
          case ConnectedEnablingNotifications:
          case ConnectedDiscoveringServices:
            return GenericConnection.State.Connecting;

          case Connected:
            return GenericConnection.State.Connected;
        }

        // Reached only for a state the switch doesn't list, which fails the mapped stream with a
        // FatalError.
        throw new FatalError("Unhandled case for " + state);
      }
    });
  }

  /**
   * Starts at most one write; if one is already outstanding the fragment stays queued and
   * onCharacteristicWrite sends it later.
   */
  private void processSendQueue()
  {
    if (mFragmentQueue.size() > 0)
    {
      if (!mWriting)
      {
        sendPacketToDevice(mFragmentQueue.remove(), mBluetoothGattCharacteristic, mGatt);
      }
    }
  }

  private void sendPacketToDevice(byte[] data, BluetoothGattCharacteristic bluetoothGattCharacteristic, BluetoothGatt gatt)
  {
    Util.verifyMainThread();
    // Set before the write so that the write callback, posted later to this same thread, finds it
    // set and clears it.
    mWriting = true;
    bluetoothGattCharacteristic.setValue(data);
    if (!gatt.writeCharacteristic(bluetoothGattCharacteristic))
    {
      LOG.warn("Failed to write to a characteristic!");
      // A refused write produces no callback, so the flag is cleared here; otherwise every later
      // send would keep waiting. The removed fragment is not put back.
      mWriting = false;
    }
  }

  private void setState(BluetoothConnection.State state)
  {
    Util.verifyMainThread();
    // The field is updated before emitting so a subscriber calling getState sees the new value;
    // the subject reaches only subscribers present at emission time.
    mState = state;
    mStateChanges.onNext(state);
  }

  /**
   * Acts only while Connected. Writes DISABLE_NOTIFICATION_VALUE to the characteristic's first
   * descriptor, and onDescriptorWrite then disconnects; a refused write (another write still
   * outstanding) disconnects at once. With no descriptors nothing is written and the connection
   * stays up.
   */
  public void close()
  {
    mMainThreadHandler.post(new Runnable()
    {
      public void run()
      {
        // Outside Connected, for instance during setup or after a disconnect, close does nothing.
        if (mState != BluetoothConnection.State.Connected)
        {
          return;
        }
        if (mBluetoothGattCharacteristic == null || mGatt == null)
        {
          LOG.info("close isn't doing anything; mBluetoothGattCharacteristic or mGatt was null");
        }
        else
        {
          List<BluetoothGattDescriptor> descriptors = mBluetoothGattCharacteristic.getDescriptors();

          if (descriptors != null && !descriptors.isEmpty())
          {
            BluetoothGattDescriptor bluetoothGattDescriptor = descriptors.get(0);
            bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mWriting = true;
            if (!mGatt.writeDescriptor(bluetoothGattDescriptor))
            {
              mGatt.disconnect();
            }
          }
        }
      }
    });
  }

  public void connect()
  {
    // Deferred 100 ms on the main handler; the disconnect handler reuses this path for retries.
    // The returned gatt is not kept here; onConnectionStateChange stores the one it receives.
    mMainThreadHandler.postDelayed(new Runnable()
    {
      public void run()
      {
        // From API 23 the LE transport is requested explicitly; autoConnect is false in both
        // calls, so this is a direct connection attempt.
        if (Build.VERSION.SDK_INT >= 23)
        {
          mPeripheral.getDevice().connectGatt(mContext, false, DefaultBluetoothConnection.this, BluetoothDevice.TRANSPORT_LE);
        }
        else
        {
          mPeripheral.getDevice().connectGatt(mContext, false, DefaultBluetoothConnection.this);
        }
      }
    }, 100);
  }

  public Observable<byte[]> data()
  {
    // The defragmenter is itself the observable; it emits whatever it builds from fragments
    // enqueued by onCharacteristicChanged.
    return mDefragmenter;
  }

  /**
   * Each subscription repeats the work on the main thread. It needs a finished service discovery
   * and no write in flight, which the asserts check. Success is one null onNext then completion,
   * either at once when the descriptor already holds the enable value or after onDescriptorWrite
   * confirms the write.
   */
  @SuppressLint("Assert")
  public Observable<Void> enableNotifications()
  {
    return Observable.unsafeCreate(new Observable.OnSubscribe<Void>()
    {
      public void call(final Subscriber<? super Void> subscriber)
      {
        mMainThreadHandler.post(new Runnable()
        {
          public void run()
          {
            Util.AssertNotNull(mGatt);
            Util.AssertNotNull(mBluetoothGattCharacteristic);
            Util.Assert(!mWriting);

            // Enables delivery locally first; if that is refused, close disables notifications and
            // disconnects when the link is Connected, and the subscriber gets an error.
            if (!mGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true))
            {
              close();
              subscriber.onError(new BluetoothError("gatt.setCharacteristicNotification failed"));
            }
            else
            {
              LOG.debug("Successfully subscribed to bluetooth characteristic");
              BluetoothGattDescriptor bluetoothGattDescriptor =
                mBluetoothGattCharacteristic.getDescriptor(Util.CLIENT_CONFIG_DESCRIPTOR_UUID);
              if (bluetoothGattDescriptor == null)
              {
                subscriber.onError(new BluetoothError("Couldn't find the expected characteristic descriptor"));
              }
              else if (bluetoothGattDescriptor.getValue() == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
              {
                // Notifications are already enabled; nothing to write
                subscriber.onNext(null);
                subscriber.onCompleted();
              }
              else
              {
                bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mWriting = true;
                mGatt.writeDescriptor(bluetoothGattDescriptor);
                // Stored after the write is issued; this works because onDescriptorWrite's
                // runnable is posted to this same thread and cannot run before this one returns.
                mEnableNotificationsSubscriber = subscriber;
              }
            }
          }
        });
      }
    });
  }

  public AssociatedConnectionData getAssociatedConnectionData()
  {
    return mAssociatedConnectionData;
  }

  public Observable<BluetoothConnection.State> getBluetoothStateChanges()
  {
    return mStateChanges;
  }

  public String getDeviceId()
  {
    return mDeviceId;
  }

  public BluetoothPeripheral getPeripheral()
  {
    return mPeripheral;
  }

  public BluetoothConnection.State getState()
  {
    return mState;
  }

  public Observable<GenericConnection.State> getStateChanges()
  {
    return mapToGenericStateChanges(mStateChanges);
  }

  public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic)
  {
    // Snapshot taken on the callback thread so the main-thread runnable sees this notification's
    // bytes even if the characteristic's value changes before it runs.
    final byte[] data = characteristic.getValue().clone();
    mMainThreadHandler.post(new Runnable()
    {
      public void run()
      {
        LOG.debug("Characteristic changed with data: " + Util.byteArrayToHexString(data));

        try
        {
          mDefragmenter.enqueueFragment(data);
        }
        catch (FrameInvalidFragmentsException eInvalidFrogment)
        {
          LOG.error("Failed to queue fragment from reader", eInvalidFrogment);
          // A bad fragment tears the link down through close instead of being skipped.
          close();
        }
      }
    });
  }

  /**
   * The write status isn't checked; each callback frees the single write slot and sends the next
   * fragment, so a send yielding three fragments writes the first at once, the second after the
   * first callback and the third after the second.
   */
  public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status)
  {
    mMainThreadHandler.post(new Runnable()
    {
      public void run()
      {
        mWriting = false;
        if (mFragmentQueue.size() > 0)
        {
          sendPacketToDevice(mFragmentQueue.remove(), characteristic, gatt);
        }
      }
    });
  }

  public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
  {
    mMainThreadHandler.post(new Runnable()
    {
      public void run()
      {
        switch (newState)
        {
          case BluetoothGatt.STATE_CONNECTED:
            LOG.debug("Connected to bluetooth gatt");

            // Kept for discovery, notifications and writes, and as the marker the retry test below
            // reads.
            mGatt = gatt;
            setState(BluetoothConnection.State.ConnectedDiscoveringServices);
            if (Build.VERSION.SDK_INT >= 21)
            {
              // High connection priority is requested on API 21 and later, before discovery
              // starts.
              gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
            // Results arrive in onServicesDiscovered, which moves the state on to Connected.
            gatt.discoverServices();
            break;

          case BluetoothGatt.STATE_CONNECTING:
            LOG.debug("Connecting");
            setState(BluetoothConnection.State.Connecting);
            break;

          case BluetoothGatt.STATE_DISCONNECTED:
            LOG.debug("Disconnected from bluetooth gatt with status:" + status);
            // The gatt is closed on every disconnect, including before a retry, which opens a
            // fresh one through connect.
            gatt.close();

            // Retries at most twice, so three attempts in all: with mConnectRetryCount at 2 a
            // third early failure falls through to Disconnected. Once mGatt has been set, any
            // later disconnect goes straight to the else branch.
            if (mGatt == null && status != BluetoothGatt.GATT_SUCCESS && mConnectRetryCount < 2)
            {
              // If the gatt connection hadn't been created yet, and something goes wrong during connection,
              // retry the connection.

              LOG.info("Gatt disconnected early; Retrying connection...");
              ++mConnectRetryCount;
              connect();
            }
            else
            {
              // Final disconnect: drop pending fragments and the write flag so nothing waits on a
              // callback that will not come.
              mWriting = false;
              mFragmentQueue.clear();
              setState(BluetoothConnection.State.Disconnected);
              if (mEnableNotificationsSubscriber != null)
              {
                Subscriber<? super Void> subscriber = mEnableNotificationsSubscriber;
                // Cleared before onError so this subscriber is never signalled a second time.
                mEnableNotificationsSubscriber = null;
                subscriber.onError(new BluetoothError("Disconnected while enabling notifications"));
              }
            }
            break;

          case BluetoothGatt.STATE_DISCONNECTING:
            LOG.debug("Disconnecting");
            setState(BluetoothConnection.State.Disconnecting);
            break;

          default:
            // Any other state value raises FatalError on the main thread.
            throw new FatalError("Unhandled GATT state " + newState);
        }
      }
    });
  }

  /**
   * The status isn't checked. The disable value written by close leads to a disconnect; any other
   * finished descriptor write completes a pending enableNotifications.
   */
  public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status)
  {
    mMainThreadHandler.post(new Runnable()
    {
      public void run()
      {
        mWriting = false;
        if (descriptor.getValue() == BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
        {
          gatt.disconnect();
        }
        else if (mEnableNotificationsSubscriber != null)
        {
          mEnableNotificationsSubscriber.onNext(null);
          mEnableNotificationsSubscriber.onCompleted();
          mEnableNotificationsSubscriber = null;
        }
      }
    });
  }

  public void onServicesDiscovered(final BluetoothGatt gatt, int status)
  {
    mMainThreadHandler.post(new Runnable()
    {
      public void run()
      {
        LOG.debug("Discovered bluetooth services");

        BluetoothGattService bluetoothGattService = gatt.getService(Util.DOOR_SERVICE_UUID);
        // Without the door service the gatt is closed directly and both states are emitted here,
        // so connectTo's subscriber sees Disconnected and fails.
        if (bluetoothGattService == null)
        {
          LOG.info("Gatt does not have door service; possible disconnect during service discovery?");
          setState(BluetoothConnection.State.Disconnecting);
          if (mGatt != null)
          {
            mGatt.close();
          }
          setState(BluetoothConnection.State.Disconnected);
        }
        else
        {
          mBluetoothGattCharacteristic =
            bluetoothGattService.getCharacteristic(Util.DOOR_SERVICE_SERIAL_DATA_TRANSFER_UUID);
          if (mBluetoothGattCharacteristic == null)
          {
            LOG.info("door service does not have data characteristic; possible disconnect during service discovery?");
            setState(BluetoothConnection.State.Disconnecting);
            if (mGatt != null)
            {
              mGatt.close();
            }
            setState(BluetoothConnection.State.Disconnected);
          }
          else
          {
            // Fragments are written without requesting a response from the peripheral.
            mBluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);//0x1
            // Connected is reached only here, after the data characteristic has been found.
            setState(BluetoothConnection.State.Connected);
          }
        }
      }
    });
  }

  /**
   * Appends the frame's fragments in order and starts writing if idle; running on the main thread
   * keeps it from racing the write callback.
   */
  public void send(final byte[] data)
  {
    mMainThreadHandler.post(new Runnable()
    {
      public void run()
      {
        mFragmenter.appendFragmentedFrames(data, mFragmentQueue);
        processSendQueue();
      }
    });
  }

  /**
   * Queues the bytes as one unfragmented packet behind any fragments already waiting.
   */
  public void sendRaw(final byte[] data)
  {
    mMainThreadHandler.post(new Runnable()
    {
      public void run()
      {
        mFragmentQueue.add(data);
        processSendQueue();
      }
    });
  }
}
