/*
 * Tracks whether the device is connected and the network type, publishing state as a sticky
 * NetworkStatusEvent on the default EventBus. The constructor reads the current state and posts it
 * at once, so later subscribers still receive it. onReceive re-reads the state on each
 * connectivity broadcast but posts only when the connected flag flips; a type change alone posts
 * nothing. Below Android M it scans all networks for the first connected one, and from M on it
 * uses the active network.
 */
package com.britenix.ekou.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import app.state.NetworkStatusEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * 广播接收者
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    /**
     * Last known state; networkType stays 0 when the constructor finds no network info.
     */
    public boolean connected;
    public int networkType;

    public NetWorkStateReceiver(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first connected network in iteration order decides the reported type when several
        // are connected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            for(Network network : cm.getAllNetworks()) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) {
                    connected = true;
                    networkType = networkInfo.getType();
                    break;
                }
            }
        } else {
            // Here connected means only that an active network exists; isConnected is not
            // consulted.
            Network network = cm.getActiveNetwork();
            connected = network != null;
            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            if (networkInfo != null) {
                networkType = networkInfo.getType();
            }
        }
        postNetworkState(connected, networkType);
    }

    public final void postNetworkState(boolean connected, int networkType) {
        // Sticky posting keeps the latest state for subscribers that register afterwards.
        EventBus.getDefault().postSticky(new NetworkStatusEvent(connected, networkType));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The field connected is overwritten in place below, so this saved copy is what
            // detects a flip.
            boolean oldConnected = connected;
            // Stays -1 and is posted as the type when the scan finds no connected network.
            int networkType = -1;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                connected = false;
                for (Network network : cm.getAllNetworks()) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        connected = true;
                        networkType = networkInfo.getType();
                        break;
                    }
                }
                if (oldConnected != connected) {
                    this.connected = connected;
                    // Example: Wi-Fi drops with nothing else connected, so connected becomes false
                    // and type -1 is posted once; a later broadcast with still nothing connected
                    // posts nothing.
                    this.networkType = networkType;
                    postNetworkState(connected, networkType);
                }
            } else {
                Network network = cm.getActiveNetwork();
                connected = (network != null);
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null) {
                    // The stored type updates on every broadcast that has network info, even when
                    // nothing is posted. A switch from Wi-Fi to mobile with an active network
                    // throughout changes the field but sends no event.
                    this.networkType = networkInfo.getType();
                }
                if (oldConnected != connected) {
                    this.connected = connected;
                    postNetworkState(connected, this.networkType);
                }
            }
        }
    }
}
