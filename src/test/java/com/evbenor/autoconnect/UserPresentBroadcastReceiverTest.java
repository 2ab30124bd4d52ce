/*
 * Checks that the unlock broadcast makes the app rejoin the saved network while offline, that
 * other actions change nothing, and that no network is removed while nothing is saved. The @Before
 * step runs ahead of each test and leaves a saved name and password, one configured Office network
 * and no active network.
 */
package com.evbenor.autoconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserPresentBroadcastReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void savedNetworkAndOffline() {
        new UniversalHelper(context);
        UniversalHelper.savePreferences("name", "Home");
        UniversalHelper.savePreferences("password", "secret");
        WifiConfiguration office = new WifiConfiguration();
        office.SSID = "\"Office\"";
        wifi.addNetwork(office);
        // The device stays offline in every test, so the outcome depends only on the action
        // received and on what is saved.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void unlockBroadcastRejoinsSavedNetwork() {
        // The broadcast is sent through the application, so the test expects a receiver registered
        // for this action; idling the main looper then delivers it.
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();

        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"Home\"", networks.get(0).SSID);
        assertEquals("\"secret\"", networks.get(0).preSharedKey);
        // Office is forgotten, and Home, with its quoted password, is the network last enabled.
        assertEquals(networks.get(0).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void otherActionIsIgnored() {
        // The receiver is called directly, with no intent filter in the way, so it must itself
        // ignore any action other than user present.
        new UserPresentBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("\"Office\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void unlockKeepsNetworksWhileNothingIsSaved() {
        // commit() writes synchronously, so the file is already cleared before the broadcast goes
        // out.
        context.getSharedPreferences("AutoConnect", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(wifi).setAddNetworkFailure(); // as a device refuses a network with no SSID
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();

        // Office remains, so a failed add removes nothing.
        assertEquals("\"Office\"", wifi.getConfiguredNetworks().get(0).SSID);
    }
}
