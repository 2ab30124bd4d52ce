/*
 * Keeps the device on one saved Wi-Fi network and shows whether a connection is up. onCreate binds
 * the views and, on Android M and later, asks the user to exempt the app from battery
 * optimization. It then starts a polling chain in which each pass of connectedToWifi checks the
 * active network and paints the status bar green or red. When offline, a pass also re-adds the
 * saved network, forces a switch to it and posts the next pass. The Save button validates the two
 * fields, makes an immediate attempt with the typed values and stores them through
 * UniversalHelper, where later passes read them.
 */
package com.evbenor.autoconnect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    String wifi_name, wifi_password;
    Button btn_save;
    UniversalHelper helper;
    private TextView tv_status;
    private RelativeLayout rl_status;
    /**
     * Set to this in onCreate before helper is built or any pass runs; every system service lookup
     * in the passes goes through it.
     */
    Context myContext;
    private EditText et_name, et_password;
    BillingClient mBillingClient;
    // Every polling pass is posted here, so that onDestroy can stop the chains.
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializeAll();
        myContext = this;
        helper = new UniversalHelper(MainActivity.this);

        mBillingClient = BillingClient.newBuilder(MainActivity.this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                }
            }
        }).build();

        // Connects once per onCreate; both callbacks ignore the outcome, so nothing below waits on
        // billing.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });


        // Stays false below Android M, where the check is skipped.
        boolean isWhiteListing = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Created before the dialog so the OK handler, which runs later, can set the settings
            // action on it and launch it.
            Intent intent = new Intent();
            final String packageName = myContext.getPackageName();
            PowerManager pm = (PowerManager) myContext.getSystemService(POWER_SERVICE);
            isWhiteListing = pm.isIgnoringBatteryOptimizations(packageName);
            // The dialog appears on every onCreate, including recreations after rotation, until
            // the app is exempted.
            if (!isWhiteListing) {
                new AlertDialog.Builder(MainActivity.this, R.style.TintTheme).setMessage("To work Auto Connect in a proper manner you need to turn off your device battery optimization.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d("iaminifblock", "iaminifblock");
                                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                myContext.startActivity(intent);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();

            }
        }


        // connectedToWifi() at the end of onCreate runs synchronously and replaces this at once
        // with green or red.
        rl_status.setBackgroundColor(Color.BLUE);
        tv_status.setText("Idle");

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifi_name = et_name.getText().toString();
                wifi_password = et_password.getText().toString();
                // Fields are checked in order, so with both blank only the name shows an error.
                if (TextUtils.isEmpty(wifi_name))
                    et_name.setError("Can not be blank");
                else if (TextUtils.isEmpty(wifi_password))
                    et_password.setError("Can not be blank");
                else {
                    // The attempt uses the typed values directly; they are saved just after, and
                    // the attempt's follow-up pass reads them 30 seconds later. Each click starts
                    // one more polling chain beside the one from onCreate.
                    connectedToWifi(wifi_name, wifi_password);
                    helper.savePreferences("name", wifi_name);
                    helper.savePreferences("password", wifi_password);
                    et_password.setText("");
                    et_name.setText("");
                }
            }
        });

        // Starts the first pass; it relies on myContext and helper being set above.
        connectedToWifi();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending pass, so no chain posted on this handler runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initializeAll() {
        tv_status = findViewById(R.id.tv_status);
        rl_status = findViewById(R.id.rl_status);
        et_name = findViewById(R.id.et_name);
        et_password = findViewById(R.id.et_password);
        btn_save = findViewById(R.id.btn_save);
    }


    /**
     * When connected, this only turns the status green. Otherwise it removes every configured
     * network, if one has been saved, adds the saved one and forces a switch to it.
     */
    private void connectedToWifi() {
        if (isConnectingToInternet()) {
            showStatus(true);
            // While online, checks again every 5 seconds so a drop is noticed; each pass repaints
            // the status green.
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
            showStatus(false);
            WifiConfiguration wifiConfig = new WifiConfiguration();
            if (!TextUtils.isEmpty(name)) {
                // Android expects the SSID inside double quotes, so a name Home becomes "Home"; an
                // empty name leaves SSID unset.
                wifiConfig.SSID = String.format("\"%s\"", name);
            }
            if (!TextUtils.isEmpty(password)) {
                // A quoted preSharedKey is taken as a WPA passphrase; an empty password leaves the
                // key unset.
                wifiConfig.preSharedKey = String.format("\"%s\"", password);
            }
            // Each offline pass adds a fresh entry, and the next offline pass removes it again
            // through the loop above.
            int netId = wifiManager.addNetwork(wifiConfig);
            // Disconnecting first, then enabling with attemptConnect true, which disables the
            // other networks, makes reconnect go to the new entry.
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectedToWifi();
                }
            }, 5000);
        }
    }

    /**
     * True only when an active network of any type reports connected; every false result also
     * shows a toast, so while offline one appears on each pass.
     */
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

    public void showStatus(boolean connected) {
        if (connected) {
            tv_status.setText("We are back !!!");
            rl_status.setBackgroundColor(Color.GREEN);
        } else {
            tv_status.setText("Could not Connect to internet");
            rl_status.setBackgroundColor(Color.RED);
        }
    }

    /**
     * Used by Save: takes the typed values instead of the stored ones and removes no existing
     * networks. It waits 30 seconds, not 5, before handing over to the no-argument pass, which
     * then polls every 5 seconds.
     */
    private void connectedToWifi(String name, String password) {
        if (isConnectingToInternet()) {
            showStatus(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectedToWifi();
                }
            }, 30000);
        } else {

            showStatus(false);
            WifiConfiguration wifiConfig = new WifiConfiguration();
            if (!TextUtils.isEmpty(name)) {
                wifiConfig.SSID = String.format("\"%s\"", name);
            }
            if (!TextUtils.isEmpty(password)) {
                wifiConfig.preSharedKey = String.format("\"%s\"", password);
            }
            WifiManager wifiManager = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
            int netId = wifiManager.addNetwork(wifiConfig);
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectedToWifi();
                }
            }, 30000);
        }
    }
}
