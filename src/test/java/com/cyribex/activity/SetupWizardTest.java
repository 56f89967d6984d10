/*
 * Walks the hotspot setup from the home screen through each step. The tutorial pages lead to step
 * 1, which joins the device's own Wi-Fi and reads its gateway. Step 2 sends the home hotspot's
 * name and password, then step 3 follows, and the results unwind back home. Step 1's outcome is
 * steered by the DHCP info given to the shadow Wi-Fi manager, and the device's HTTP side is a
 * MockWebServer bound to DEVICE on port 80. The last test checks that the remote and player
 * screens send the user into setup when nothing is saved.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.DhcpInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyribex.R;
import com.cyribex.util.GlobalVar;
import com.cyribex.util.PreferenceHelper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/** The hotspot setup: tutorial, joining the device's Wi-Fi, naming the hotspot, back home. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    /** The device's DHCP gateway as the phone reports it (first octet in the lowest byte). */
    private static DhcpInfo gateway(int a, int b, int c, int d) {
        DhcpInfo info = new DhcpInfo();
        // Packs the octets with the first one in the lowest byte, the order DhcpInfo uses. For
        // gateway(192, 168, 43, 2) that is 0xC0 | 0xA800 | 0x2B0000 | 0x02000000 = 0x022BA8C0,
        // which reads back as 192.168.43.2.
        info.gateway = a | b << 8 | c << 16 | d << 24;
        return info;
    }

    @Test
    public void tutorialStepsOrSkipOpenStep1() {
        phone("", "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.koneksi);
        Intent toTutorial = started(home, HotspotActivity.class);

        Activity tutorial = open(HotspotActivity.class, toTutorial);
        TextView title = tutorial.getWindow().getDecorView().findViewById(R.id.textView);
        assertEquals("Power On/Off", title.getText().toString());
        // Three presses of btn step through the tutorial's pages, and the third starts step 1. The
        // same intent is then reopened to show that skip jumps straight there.
        for (int step = 0; step < 3; step++) {
            click(tutorial, R.id.btn);
        }
        started(tutorial, HotspotActivity1.class);

        Activity skipped = open(HotspotActivity.class, toTutorial);
        click(skipped, R.id.skipbtn);
        started(skipped, HotspotActivity1.class);
    }

    @Test
    public void step1WithoutGatewayShowsFailure() throws Exception {
        phone("", "");
        Activity step1 = open(HotspotActivity1.class, null);
        click(step1, R.id.nextButton);
        // An all-zero gateway is set after the click. Step 1 then shows its failure dialog and
        // starts no screen.
        shadowOf(wifi()).setDhcpInfo(gateway(0, 0, 0, 0));
        settle(step1);

        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failure.isShowing());
        assertEquals("Gagal terhubung dengan device. Pastikan device KICO dan wifi smartphone Anda sudah aktif.",
                shadowOf(failure).getMessage().toString());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void setupFromHomeSavesHotspotAndShowsSwitch() throws Exception {
        PreferenceHelper prefs = phone("", "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.koneksi);
        Intent toTutorial = started(home, HotspotActivity.class);
        Activity tutorial = open(HotspotActivity.class, toTutorial);
        click(tutorial, R.id.nextButton);
        Intent toStep1 = started(tutorial, HotspotActivity1.class);

        Activity step1 = open(HotspotActivity1.class, toStep1);
        click(step1, R.id.btn);
        assertTrue(wifi().isWifiEnabled());
        // Step 1 turned Wi-Fi on and joined the network named KICO. The SSID comes back wrapped in
        // quotes, as Android reports it.
        assertEquals("\"KICO\"", wifi().getConnectionInfo().getSSID());
        shadowOf(wifi()).setDhcpInfo(gateway(192, 168, 43, 2));
        settle(step1);
        Intent toStep2 = started(step1, HotspotActivity2.class);
        // The formatted gateway is kept in GlobalVar as the device address.
        assertEquals(DEVICE, GlobalVar.getInstance().getAlamatIp());

        Activity step2 = open(HotspotActivity2.class, toStep2);
        ((EditText) step2.findViewById(R.id.namaEdit)).setText("rumah");
        ((EditText) step2.findViewById(R.id.passEdit)).setText("rahasia123");
        MockWebServer device = new MockWebServer();
        device.enqueue(new MockResponse().setResponseCode(200));
        device.start(InetAddress.getByName(DEVICE), 80);
        try {
            click(step2, R.id.submitButton);
            // The name and password go out as the s and p query parameters of wifisave. Step 2
            // then saves them joined by "===".
            assertEquals("/wifisave?s=rumah&p=rahasia123", device.takeRequest(5, TimeUnit.SECONDS).getPath());
            settle(step2);
        } finally {
            device.shutdown();
        }
        assertEquals("rumah===rahasia123", prefs.getHotspot());
        Intent toStep3 = started(step2, HotspotActivity3.class);

        Activity step3 = open(HotspotActivity3.class, toStep3);
        click(step3, R.id.submitButton);
        // Each back call hands a finished child's result to its parent. They unwind step 3, step
        // 2, step 1 and the tutorial in that order, so home receives the result that shows the
        // switch.
        back(step3, step2, toStep3);
        back(step2, step1, toStep2);
        back(step1, tutorial, toStep1);
        back(tutorial, home, toTutorial);

        assertEquals(View.GONE, home.findViewById(R.id.koneksi).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.switchButton).getVisibility());
        TextView showcase = home.getWindow().getDecorView().findViewById(R.id.textView);
        assertEquals("Koneksi KicoMax.2", showcase.getText().toString());

        // The IP is saved only now, so play goes straight to the mock device. An empty
        // MockResponse answers with status 200 by default.
        prefs.putIp(DEVICE);
        device = new MockWebServer();
        device.enqueue(new MockResponse());
        device.start(InetAddress.getByName(DEVICE), 80);
        try {
            click(home, R.id.play);
            settle(home);
        } finally {
            device.shutdown();
        }
        assertEquals("KicoMax.2 berhasil terhubung dengan hotspot rumah",
                ((TextView) home.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void remoteAndPlayerOpenSetupWhenNothingIsSaved() {
        // With nothing saved, skipping the remote tutorial opens step 1, and play on the remote or
        // on the player opens the setup tutorial.
        phone("", "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.remoteLayout);
        Activity tutorial = open(HotspotRemoteActivity.class, started(home, HotspotRemoteActivity.class));
        click(tutorial, R.id.skipbtn);
        started(tutorial, HotspotActivity1.class);

        Activity remote = open(RemoteActivity.class, null);
        click(remote, R.id.playButton);
        started(remote, HotspotActivity.class);

        click(home, R.id.imageBurung);
        Activity player = open(AlbumPagerActivity.class, started(home, AlbumPagerActivity.class));
        click(player, R.id.play);
        started(player, HotspotActivity.class);
    }
}
