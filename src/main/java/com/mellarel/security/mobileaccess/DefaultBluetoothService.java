/*
 * Creates Bluetooth connections and filters scan results. connectTo builds a
 * DefaultBluetoothConnection on the main thread and turns its state stream into a single result:
 * the connection once it is Connected, or an error once it is Disconnected. scan wraps a new
 * scanner per call, stamps each advertisement with the current connection sensitivity, then keeps
 * only mobile reader advertisements and those from registered facilities that are in range.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;
import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

class DefaultBluetoothService implements BluetoothService
{
  private static final Logger LOG = LoggerFactory.getLogger(DefaultBluetoothService.class);
  /**
   * Read at every scanned advertisement, so a change through the setter also applies to later
   * advertisements of scans already running.
   */
  private BluetoothConnectionSensitivity mBluetoothConnectionSensitivity;
  private final Context mContext;
  private final Environment mEnvironment;

  DefaultBluetoothService(Context context, Environment environment)
  {
    mBluetoothConnectionSensitivity = BluetoothConnectionSensitivity.NORMAL;
    mContext = context;
    mEnvironment = environment;
  }

  /**
   * True when the path loss is at or below either threshold, which means at or below the larger
   * one: with manual 70 and auto 60, a path loss of 65 passes and 75 fails. Needs non-null reader
   * parameters.
   */
  private boolean isAdvertisementWithinDiscoveryRange(BluetoothAdvertisement bluetoothAdvertisement)
  {
    return bluetoothAdvertisement.getPathLoss() <= bluetoothAdvertisement.getBluetoothReaderParameters().getManualConnectPathLoss() || bluetoothAdvertisement.getPathLoss() <= bluetoothAdvertisement.getBluetoothReaderParameters().getAutoConnectPathLoss();
  }

  public Observable<BluetoothConnection> connectTo(final PeripheralHandle peripheral, final AssociatedConnectionData connectionData)
  {
    return Observable.unsafeCreate(new Observable.OnSubscribe<BluetoothConnection>()
    {
      public void call(final Subscriber<? super BluetoothConnection> subscriber)
      {

        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable()
        {
          public void run()
          {
            LOG.debug("Connecting to '" + peripheral.getName() + "'");

            final DefaultBluetoothConnection connection = new DefaultBluetoothConnection(mContext, peripheral.getPeripheral(), connectionData);

            // Subscribed before connect is called, as the subject replays nothing, so no state is
            // missed; states other than Connected and Disconnected are ignored.
            Subscription subscribe = connection.getBluetoothStateChanges().observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
                                         .subscribe(new Action1<BluetoothConnection.State>()
            {
              public void call(BluetoothConnection.State bluetoothConnectionState)
              {
                if (bluetoothConnectionState == BluetoothConnection.State.Connected)
                {
                  subscriber.onNext(connection);
                  subscriber.onCompleted();
                }
                else if (bluetoothConnectionState == BluetoothConnection.State.Disconnected)
                {
                  subscriber.onError(new BluetoothError("disconnected"));
                }
              }
            });
            // Unsubscribing the caller also stops this state listener.
            subscriber.add(subscribe);
            connection.connect();
          }
        });
      }
    });
  }

  public Observable<BluetoothAdvertisement> scan(final int[] registeredFacilityIds, BluetoothScanMode bluetoothScanMode)
  {
    return (new BluetoothScanner(mContext, mEnvironment, registeredFacilityIds)).scan(bluetoothScanMode).doOnNext(new Action1<BluetoothAdvertisement>()
    {
      public void call(BluetoothAdvertisement bluetoothAdvertisement)
      {
        bluetoothAdvertisement.setSensitivity(mBluetoothConnectionSensitivity.getValue());
      }
    }).filter(new Func1<BluetoothAdvertisement, Boolean>()
    {
      public Boolean call(BluetoothAdvertisement bluetoothAdvertisement)
      {
        // Mobile reader advertisements pass without the facility and range checks.
        if (Util.isMobileReaderServiceUuid(bluetoothAdvertisement.getServiceUUID()))
        {
          return Boolean.valueOf(true);
        }

        // The null check comes first so the range test never sees missing parameters.
        boolean flag = bluetoothAdvertisement.getBluetoothReaderParameters() != null
            && ArrayUtils.contains(registeredFacilityIds, bluetoothAdvertisement.getBluetoothReaderParameters().getFacilityId());

        return Boolean.valueOf(flag && isAdvertisementWithinDiscoveryRange(bluetoothAdvertisement));
      }
    });
  }

  public void setBluetoothConnectionSensitivity(BluetoothConnectionSensitivity bluetoothConnectionSensitivity)
  {
    mBluetoothConnectionSensitivity = bluetoothConnectionSensitivity;
  }
}
