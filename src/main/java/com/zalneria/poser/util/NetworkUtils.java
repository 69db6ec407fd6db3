/*
 * Answers connectivity questions through the system ConnectivityManager, and get builds a new
 * instance for each caller. The metered check reads the network info captured when the instance
 * was built. The disconnected check queries the manager again at call time.
 */
package com.zalneria.poser.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalneria.poser.PoserApplication;

public class NetworkUtils {

    public static NetworkUtils get(Context context) {
        return new NetworkUtils(context);
    }

    public boolean isActiveNetworkMetered() {
        // Uses the snapshot taken at construction; when there is no active network, it reports
        // metered.
        return activeNetwork == null || isNetworkTypeMetered(activeNetwork.getType());
    }

    public boolean isDisconnected() {
        NetworkInfo activeNetwork = network.getActiveNetworkInfo();
        // A fresh query, so it reflects changes made after construction. No active network counts
        // as disconnected.
        return (activeNetwork == null || !activeNetwork.isConnected());
    }

    public static boolean isNetworkTypeMetered(int networkType) {
        boolean metered = false;

        // Only the listed mobile types are metered; Wi-Fi, Ethernet and every other type fall
        // through as unmetered.
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                metered = true;
                break;

            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
            default:
                break;
        }

        return metered;
    }

    private NetworkUtils(Context context) {
        this.application = context instanceof PoserApplication ? (PoserApplication) context : PoserApplication.getApplication(context);
        this.network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.activeNetwork = network.getActiveNetworkInfo();
    }

    private final NetworkInfo activeNetwork;
    private final PoserApplication application;
    private final ConnectivityManager network;

}
