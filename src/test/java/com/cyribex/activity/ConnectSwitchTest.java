/*
 * Drives the connect switch on the home, remote and player screens in a test network where the
 * device answers at DEVICE, and checks the two settings menu entries. Each test sets the phone's
 * state with phone, follows every started intent with started and open, and waits out progress
 * overlays with settle. Device HTTP answers come from a MockWebServer bound to DEVICE on port 80.
 * The neighbour helper hides the device by deleting its ARP entry and restores it in a finally
 * block, so later tests still find it.
 */
package com.cyribex.activity;

import static com.cyribex.activity.Screens.DEVICE;
import static com.cyribex.activity.Screens.back;
import static com.cyribex.activity.Screens.click;
import static com.cyribex.activity.Screens.open;
import static com.cyribex.activity.Screens.phone;
import static com.cyribex.activity.Screens.settle;
import static com.cyribex.activity.Screens.started;
import static com.cyribex.activity.Screens.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyribex.R;
import com.cyribex.oreo.MagicActivity;
import com.cyribex.util.GlobalVar;
import com.cyribex.util.PreferenceHelper;
import com.suke.widget.SwitchButton;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The connect switch (hotspot on, ARP scan, device list) and the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class ConnectSwitchTest {

    /**
     * The saved hotspot in the form setup writes it: the name and the password joined by "===".
     */
    private static final String HOTSPOT = "rumah===rahasia123";

    private static void switchOn(Activity screen) {
        ((SwitchButton) screen.findViewById(R.id.switchButton)).setChecked(true);
        // One second of main-looper time lets the switch listener and the steps it posts run
        // before the test looks for the started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String dialogMessage() {
        // The latest dialog must still be showing, so a dialog that was already dismissed fails
        // the test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** Takes the device host off the namespace's ARP table ("del") or puts it back ("add"). */
    private static void neighbour(String op) throws Exception {
        String[] cmd = {"ip", "neigh", op, DEVICE, "dev", "hotspot0", "lladdr", "02:00:00:00:00:02", "nud", "permanent"};
        // "add" keeps all ten arguments. "del" keeps only the first six ("ip neigh del DEVICE dev
        // hotspot0"), because deleting takes no link-layer address or state. The command must exit
        // 0, so the test needs rights to edit the namespace's ARP table.
        assertEquals(0, new ProcessBuilder(Arrays.copyOf(cmd, op.equals("add") ? 10 : 6)).inheritIO().start().waitFor());
    }

    @Test
    public void homeSwitchWithNoDeviceOffersRetry() throws Exception {
        phone(HOTSPOT, "");
        Activity home = open(BerandaActivity.class, null);
        settle(home);
        neighbour("del");
        try {
            switchOn(home);
            // Turning the switch on leaves the phone's Wi-Fi off. MagicActivity is then started
            // and must finish by itself.
            assertFalse(wifi().isWifiEnabled());
            Activity magic = open(MagicActivity.class, started(home, MagicActivity.class));
            assertTrue(magic.isFinishing());
            settle(home);
            // Without an ARP entry the scan finds nothing, so the screen reports the device
            // missing and turns the switch back off.
            assertEquals("KicoMax.2 tidak terdeteksi.", dialogMessage());
            assertFalse(((SwitchButton) home.findViewById(R.id.switchButton)).isChecked());

            // The positive button retries: it starts MagicActivity again and runs a second scan,
            // which the following settle waits out.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            started(home, MagicActivity.class);
            settle(home);
        } finally {
            neighbour("add");
        }
    }

    @Test
    public void remoteSwitchFindsSavedDevice() throws Exception {
        // The device IP is already saved, so the remote screen connects to it directly and no
        // device list is shown.
        phone(HOTSPOT, DEVICE);
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.remoteLayout);
        Activity tutorial = open(HotspotRemoteActivity.class, started(home, HotspotRemoteActivity.class));
        click(tutorial, R.id.nextButton);
        Activity remote = open(RemoteActivity.class, started(tutorial, RemoteActivity.class));

        switchOn(remote);
        started(remote, MagicActivity.class);
        settle(remote);
        assertTrue(GlobalVar.getInstance().isKonek());
        assertEquals("KicoMax.2 berhasil terhubung dengan hotspot rumah",
                ((TextView) remote.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void playerSwitchListsDevicesAndAPickConnects() throws Exception {
        PreferenceHelper prefs = phone(HOTSPOT, "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.imageBurung);
        Activity player = open(AlbumPagerActivity.class, started(home, AlbumPagerActivity.class));

        switchOn(player);
        started(player, MagicActivity.class);
        settle(player);
        // No IP is saved, so the scan result goes to ListIpActivity. Its "ip" extra must hold
        // exactly the one host found.
        Intent toList = started(player, ListIpActivity.class);
        assertEquals(Collections.singletonList(DEVICE), toList.getSerializableExtra("ip"));

        Activity list = open(ListIpActivity.class, toList);
        MockWebServer device = new MockWebServer();
        // One 200 answer is queued because picking a device sends it a single pause command.
        // takeRequest waits up to five seconds for that request.
        device.enqueue(new MockResponse().setResponseCode(200));
        device.start(InetAddress.getByName(DEVICE), 80);
        try {
            ((RecyclerView) list.findViewById(R.id.rvList)).getChildAt(0).performClick();
            assertEquals("/cmd?c=pause", device.takeRequest(5, TimeUnit.SECONDS).getPath());
            settle(list);
        } finally {
            device.shutdown();
        }
        // Closing the list hands its result to the player, which saves the picked IP and marks the
        // connection.
        back(list, player, toList);
        assertEquals(DEVICE, prefs.getIp());
        assertTrue(GlobalVar.getInstance().isKonek());
        assertEquals("Selamat! Smartphone Anda berhasil terhubung dengan KicoMax.2", dialogMessage());
    }

    @Test
    public void settingsUbahIpRefusesEmptyAndInvalidThenSaves() {
        PreferenceHelper prefs = phone(HOTSPOT, "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.settingButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity ipScreen = open(IpActivity.class, started(home, IpActivity.class));
        EditText ip = ipScreen.findViewById(R.id.ipEdit);

        // An empty field is refused first, then a three-octet address. Neither attempt changes the
        // saved IP.
        click(ipScreen, R.id.submitButton);
        assertEquals("Ip tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        ip.setText("192.168.43");
        click(ipScreen, R.id.submitButton);
        assertEquals("Ip tidak valid", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getIp());

        ip.setText(DEVICE);
        click(ipScreen, R.id.submitButton);
        assertEquals(DEVICE, prefs.getIp());
        assertEquals("Alamat IP berhasil diubah.", dialogMessage());
    }

    @Test
    public void settingsKonfigurasiUlangClearsAndOpensSetup() {
        PreferenceHelper prefs = phone(HOTSPOT, DEVICE);
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.settingButton);
        // Item 1 clears the saved hotspot and IP and starts the setup tutorial. Home then hides
        // the switch and shows the connect view again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        started(home, HotspotActivity.class);
        assertEquals("", prefs.getHotspot());
        assertEquals("", prefs.getIp());
        assertEquals(View.VISIBLE, home.findViewById(R.id.koneksi).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.switchButton).getVisibility());
    }
}
