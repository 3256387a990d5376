/*
 * On each connectivity broadcast, asks ConnectivityManager for the active network and passes one
 * boolean to the listener, which may get the same value several times in a row.
 */
package com.dranonix.ilit.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for android.net.conn.CONNECTIVITY_CHANGE; tells its listener whether the device is
 * connected now.
 */
public class NetworkReceiver extends BroadcastReceiver {

    public interface NetworkInfoListener {
        void onNetworkStateChanges(boolean connectionStatus);
    }

    private final NetworkInfoListener listener;

    public NetworkReceiver(NetworkInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; that case and a
        // network still connecting both count as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        listener.onNetworkStateChanges(info != null && info.isConnected());
    }
}
