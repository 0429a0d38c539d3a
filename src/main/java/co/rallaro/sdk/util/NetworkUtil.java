/*
 * Reports whether any network known to the ConnectivityManager advertises internet capability,
 * stopping at the first match and logging the result.
 */
package co.rallaro.sdk.util;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import timber.log.Timber;

public class NetworkUtil  {

    public static boolean isNetworkUp(ConnectivityManager cm) {
        boolean isNetworkUp = false;
        Network[] networks = cm.getAllNetworks();

        // An empty array leaves the result false. A network that disappears between listing and
        // lookup returns null capabilities and is skipped.
        for (Network network : networks) {
            if (network != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    // This capability means the network is meant to reach the internet, not that a
                    // connection has been verified.
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        isNetworkUp = true;
                        Timber.d("Connectivity status: %s has internet capability", network.toString());
                        break;
                    }
                }
            }
        }

        if (!isNetworkUp) {
            Timber.d("Connectivity status: no active network");
        }
        return isNetworkUp;
    }
}
