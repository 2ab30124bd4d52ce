/*
 * Drives the main screen under Robolectric and pins down its behaviour: the status bar's text and
 * colour, the battery-optimisation prompt, validation and saving of a typed network, and the
 * offline poll that forgets configured networks and rejoins the saved one. Connectivity is faked
 * by clearing the active network through the connectivity shadow. Wi-Fi is faked by adding
 * configurations to the shadowed manager, whose configured list, last enabled network and add
 * failures the tests read back. Each test sets its state either before or after launching the
 * activity, and that order decides whether the poll run at launch sees the device online.
 */
package com.evbenor.autoconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new instance for each test, so these fields are fetched fresh each time from
     * the application Robolectric prepares for that test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    /**
     * Clearing the active network makes the connectivity check report offline; tests call this
     * after setup() when the poll at launch must still see the default online network.
     */
    private void setOffline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Callers pass the SSID already wrapped in double quotes, as WifiConfiguration expects for a
     * plain network name, so the assertions also compare against quoted strings.
     */
    private WifiConfiguration network(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        return config;
    }

    /**
     * Checks both the status text and the bar's background colour; the cast assumes the background
     * is a plain ColorDrawable.
     */
    private void assertStatus(MainActivity activity, String text, int color) {
        assertEquals(text, ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.rl_status).getBackground()).getColor());
    }

    /**
     * Opens the private preferences file in which the tests expect the app to store the typed name
     * and password.
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences("AutoConnect", Context.MODE_PRIVATE);
    }

    @Test
    public void mainScreenOpensAndFirstPollSetsStatus() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.et_name).isShown());
        assertTrue(activity.findViewById(R.id.et_password).isShown());
        assertTrue(activity.findViewById(R.id.btn_save).isShown());
        // Robolectric starts with a connected active network, so the check run during setup()
        // gives the green status.
        assertStatus(activity, "We are back !!!", Color.GREEN);
    }

    @Test
    public void batteryPromptOpensSettingsOrIsCancelled() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the started intent can be read
        // afterwards.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // A second launch raises a fresh dialog, which becomes the latest one, and its negative
        // button is expected to dismiss it.
        Robolectric.buildActivity(MainActivity.class).setup();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exemptAppSeesNoBatteryPrompt() {
        // Marking the package exempt before launch suppresses the prompt, so no dialog is ever
        // recorded.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(context.getPackageName(), true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void saveNeedsNameThenPassword() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.et_name);
        EditText password = activity.findViewById(R.id.et_password);
        activity.findViewById(R.id.btn_save).performClick();
        // With both fields blank, only the name gets an error: the name is checked first and the
        // save stops there.
        assertEquals("Can not be blank", name.getError());
        assertNull(password.getError());

        name.setText("Home");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Can not be blank", password.getError());
        // Nothing reaches the preferences file while either field is blank.
        assertTrue(preferences().getAll().isEmpty());
    }

    @Test
    public void saveOfflineJoinsTypedNetworkKeepsOthersAndStoresIt() {
        // Office is added before launch and the device goes offline only after setup(), so the
        // poll at launch leaves it alone, and the save is expected to keep it.
        int other = wifi.addNetwork(network("\"Office\""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        setOffline();
        EditText name = activity.findViewById(R.id.et_name);
        EditText password = activity.findViewById(R.id.et_password);
        name.setText("Home");
        password.setText("secret");
        activity.findViewById(R.id.btn_save).performClick();

        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(2, networks.size());
        assertEquals(other, networks.get(0).networkId);
        WifiConfiguration added = networks.get(1);
        assertEquals("\"Home\"", added.SSID);
        assertEquals("\"secret\"", added.preSharedKey);
        // The pair holds the id passed to enableNetwork and its disableOthers flag, which is
        // expected to be true here.
        assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
        assertStatus(activity, "Could not Connect to internet", Color.RED);
        assertEquals("Home", preferences().getString("name", null));
        assertEquals("secret", preferences().getString("password", null));
        // Both fields are expected to be emptied once the save is done.
        assertEquals("", name.getText().toString());
        assertEquals("", password.getText().toString());
    }

    @Test
    public void offlinePollForgetsNetworksRejoinsSavedOneThenTurnsGreen() {
        // A helper is built before the static preference calls, the order every test here uses.
        new UniversalHelper(context);
        UniversalHelper.savePreferences("name", "Home");
        UniversalHelper.savePreferences("password", "secret");
        wifi.addNetwork(network("\"Office\""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        setOffline();
        // Five seconds of main-looper time let a scheduled poll run while offline: it is expected
        // to forget Office, add Home with the quoted password and enable it, turn the status red
        // and show the offline toast.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));

        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"Home\"", networks.get(0).SSID);
        assertEquals("\"secret\"", networks.get(0).preSharedKey);
        assertEquals(networks.get(0).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertStatus(activity, "Could not Connect to internet", Color.RED);
        assertEquals("Unable to process your request.Please check your internet connection.", ShadowToast.getTextOfLatestToast());

        // With the active network still cleared, the next five seconds are expected to turn the
        // status green.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertStatus(activity, "We are back !!!", Color.GREEN);
    }

    @Test
    public void offlinePollKeepsNetworksWhileNothingIsSaved() {
        wifi.addNetwork(network("\"Office\""));
        // With nothing saved, adding a network fails; the assertion below pins that Office is not
        // removed when the add does not succeed.
        shadowOf(wifi).setAddNetworkFailure(); // as a device refuses a network with no SSID
        // The device goes offline before launch, so the poll during setup() already takes the
        // offline path.
        setOffline();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("\"Office\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void destroyedScreenStopsPolling() {
        new UniversalHelper(context);
        UniversalHelper.savePreferences("name", "Home");
        wifi.addNetwork(network("\"Office\""));
        // Destroying right after setup() and only then going offline checks that no poll runs
        // afterwards, since one would replace Office within the five seconds.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        setOffline();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("\"Office\"", wifi.getConfiguredNetworks().get(0).SSID);
    }
}
