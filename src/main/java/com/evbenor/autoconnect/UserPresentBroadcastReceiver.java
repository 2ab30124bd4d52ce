/*
 * Re-runs the Wi-Fi keeper each time the user unlocks the device. On ACTION_USER_PRESENT it keeps
 * the context and builds a UniversalHelper so the stored name and password can be read. It then
 * starts a chain of checks five seconds apart: offline passes forget all configured networks,
 * re-add the saved one and force a switch to it, while online passes only schedule the next check.
 */
package com.evbenor.autoconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class UserPresentBroadcastReceiver extends BroadcastReceiver {
    String wifi_name, wifi_password;
    private TextView tv_status;
    Context myContext;
    UniversalHelper helper;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set before anything else, since both the helper and every pass use it for system
        // services.
        myContext = context;
        helper = new UniversalHelper(myContext);
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            connectedToWifi();
        }
    }

    private void connectedToWifi() {
        // Unlike the activity, this chain keeps polling every 5 seconds while online and shows no
        // status, only the toast from isConnectingToInternet when offline.
        if (isConnectingToInternet()) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectedToWifi();
                }
            }, 5000);
        } else {

            String name = helper.loadPreferences("name");
            String password = helper.loadPreferences("password");

            // Forget every configured network before re-adding the saved one. The list is null
            // while Wi-Fi is off, and nothing is forgotten until a network has been saved.
            WifiManager wifiManager = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null && !TextUtils.isEmpty(name)) {
                for (WifiConfiguration conf : configuredNetworks) {
                    wifiManager.removeNetwork(conf.networkId);
                }
            }
            WifiConfiguration wifiConfig = new WifiConfiguration();
            if (!TextUtils.isEmpty(name)) {
                wifiConfig.SSID = String.format("\"%s\"", name);
            }
            if (!TextUtils.isEmpty(password)) {
                wifiConfig.preSharedKey = String.format("\"%s\"", password);
            }
            // Same steps as the activity's pass: quoted SSID and key, then disconnect, enable with
            // the others disabled, and reconnect.
            int netId = wifiManager.addNetwork(wifiConfig);
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();

            // A Handler built without a Looper binds to the calling thread's looper, here the main
            // thread that runs onReceive, so later passes run there too.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectedToWifi();
                }
            }, 5000);
        }
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            Toast.makeText(myContext, "Unable to process your request.Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

}
