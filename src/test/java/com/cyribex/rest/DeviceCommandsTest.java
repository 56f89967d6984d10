/*
 * Checks the HTTP commands the screens send to the device, played by a MockWebServer whose every
 * request gets the current `answer`. setUp saves the server's address and a hotspot in the
 * preferences and marks the app as not connected. Each click waits for the request to reach the
 * server, then runs the main looper until the screen's progress bar hides, so the screen has
 * handled the reply or failure before the test reads toasts, dialogs, preferences or results.
 * Tests change `answer` or shut the server down to produce refusals and silence.
 */
package com.cyribex.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyribex.R;
import com.cyribex.activity.AlbumPagerActivity;
import com.cyribex.activity.BerandaActivity;
import com.cyribex.activity.HotspotActivity2;
import com.cyribex.activity.HotspotActivity3;
import com.cyribex.activity.ListIpActivity;
import com.cyribex.activity.RemoteActivity;
import com.cyribex.util.GlobalVar;
import com.cyribex.util.PreferenceHelper;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** The device's commands, sent from the screens to a server standing for the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer device = new MockWebServer();
    /**
     * Written on the test thread and read by the server's dispatcher thread, hence volatile; a
     * test replaces it before the request goes out.
     */
    private volatile MockResponse answer = new MockResponse();
    private PreferenceHelper prefs;
    private String address;

    @Before
    public void setUp() throws Exception {
        device.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer;
            }
        });
        device.start(InetAddress.getByName("192.168.43.2"), 0);
        address = "192.168.43.2:" + device.getPort();
        prefs = new PreferenceHelper(app);
        // Marks the intro as seen so no showcase covers the screens.
        prefs.putIntro("no");
        prefs.putHotspot("Rumah===rahasia123");
        prefs.putIp(address);
        // Each test starts not connected, since the connection flag is a shared singleton.
        GlobalVar.getInstance().setKonek(false);
    }

    @After
    public void tearDown() throws Exception {
        device.shutdown();
    }

    /** Runs the main looper until the screen's progress overlay is gone (every callback hides it). */
    static void settle(Activity activity) throws InterruptedException {
        // Polls for up to 10 s, sleeping 20 ms between rounds so replies on background threads can
        // post their callbacks to the main looper.
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            if (activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no answer handled");
    }

    private String click(Activity activity, int id) throws InterruptedException {
        return click(activity, activity.findViewById(id));
    }

    private String click(Activity activity, View view) throws InterruptedException {
        view.performClick();
        // Waits up to 5 s for the request; if none arrives the path is null, yet the screen is
        // still settled.
        RecordedRequest request = device.takeRequest(5, TimeUnit.SECONDS);
        settle(activity);
        return request == null ? null : request.getPath();
    }

    private String dialogMessage() {
        // Throws a NullPointerException if no alert dialog has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void homePlaySendsSelectedModeAndConnects() throws Exception {
        BerandaActivity home = Robolectric.buildActivity(BerandaActivity.class).setup().get();
        settle(home);
        // Next moves the selected mode one on, so Play sends val=2 instead of the default 1.
        home.findViewById(R.id.next).performClick();

        assertEquals("/p1?type=mode&val=2", click(home, R.id.play));
        // The status names the hotspot, the part of the saved "Rumah===rahasia123" before "===".
        assertEquals("KicoMax.2 berhasil terhubung dengan hotspot Rumah",
                ((TextView) home.findViewById(R.id.status)).getText().toString());
        assertTrue(((SwitchButton) home.findViewById(R.id.switchButton)).isChecked());
    }

    @Test
    public void homePlayRefusedShowsDialog() throws Exception {
        // A 500 reply counts as a refusal: a dialog shows and the app stays not connected.
        answer = new MockResponse().setResponseCode(500);
        BerandaActivity home = Robolectric.buildActivity(BerandaActivity.class).setup().get();
        settle(home);

        assertEquals("/p1?type=mode&val=1", click(home, R.id.play));
        assertTrue(dialogMessage().startsWith("Gagal memainkan KicoMax.2"));
        assertEquals(false, GlobalVar.getInstance().isKonek());
    }

    private AlbumPagerActivity album() {
        Intent intent = new Intent(app, AlbumPagerActivity.class).putExtra("position", 2);
        // Opens the player on position 2, which both Play and Repeat send as mode 3.
        return Robolectric.buildActivity(AlbumPagerActivity.class, intent).setup().get();
    }

    @Test
    public void mediaPlayerPlayAndRepeatSendMode() throws Exception {
        AlbumPagerActivity player = album();
        assertEquals("/p1?type=mode&val=3", click(player, R.id.play));
        assertEquals("/p1?type=mode&val=3", click(player, R.id.repeat));
    }

    @Test
    public void mediaPlayerVolumeStepsAndClamps() throws Exception {
        AlbumPagerActivity player = album();
        // A fresh player starts at 15 and steps by 5: up gives 20, 25, 30, and a fourth press
        // still sends 30 and shows the maximum toast.
        for (String volume : new String[]{"20", "25", "30", "30"}) {
            assertEquals("/p1?type=volume&val=" + volume, click(player, R.id.volumeUp));
        }
        assertEquals("Volume sudah maksimal", ShadowToast.getTextOfLatestToast());

        // A new player starts from 15 again, so down gives 10, 5, 0, then 0 with the mute toast.
        player = album();
        for (String volume : new String[]{"10", "5", "0", "0"}) {
            assertEquals("/p1?type=volume&val=" + volume, click(player, R.id.volumeDown));
        }
        assertEquals("Volume mute", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaPlayerPauseAndStop() throws Exception {
        AlbumPagerActivity player = album();
        assertEquals("/cmd?c=pause", click(player, R.id.pause));
        assertEquals("/cmd?c=stop", click(player, R.id.stop));
    }

    private RemoteActivity remote() {
        Intent intent = new Intent(app, RemoteActivity.class);
        return Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
    }

    @Test
    public void remoteButtonsSendTheirCommands() throws Exception {
        RemoteActivity remote = remote();
        int[] buttons = {R.id.playButton, R.id.upButton, R.id.downButton, R.id.prevButton,
                R.id.nextButton, R.id.repeatButton, R.id.pauseButton};
        String[] paths = {"/p1?type=mode&val=1", "/cmd?c=volumeup", "/cmd?c=volumedown",
                "/cmd?c=previous", "/cmd?c=next", "/cmd?c=random", "/cmd?c=pause"};
        // Buttons and paths pair by index, so the two arrays must stay the same length and order.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(paths[i], click(remote, buttons[i]));
        }
    }

    @Test
    public void remoteNumberPadSendsTypedNumberAndRefusesNone() throws Exception {
        RemoteActivity remote = remote();
        remote.findViewById(R.id.numericLayout).performClick();
        remote.findViewById(R.id.playButton2).performClick();
        // Playing with an empty number refuses with a toast and sends nothing, which the count of
        // 1 below confirms.
        assertEquals("Nomor lagu tidak valid", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.nolButton, R.id.empatButton, R.id.duaButton, R.id.deleteButton,
                R.id.tujuhButton}) {
            remote.findViewById(id).performClick();
        }
        // Delete removes the last digit: 0, 4, 2, delete, 7 leaves "047".
        assertEquals("047", ((EditText) remote.findViewById(R.id.noEdit)).getText().toString());
        // The leading zero is dropped when the number is sent.
        assertEquals("/p1?type=mode&val=47", click(remote, R.id.playButton2));
        assertEquals(1, device.getRequestCount());
    }

    @Test
    public void hotspotStep2SendsNameAndPasswordToGateway() throws Exception {
        // The saved hotspot is cleared, and the gateway address comes from GlobalVar, not from the
        // saved device address.
        prefs.putHotspot("");
        GlobalVar.getInstance().setAlamatIp(address);
        HotspotActivity2 step2 = Robolectric.buildActivity(HotspotActivity2.class,
                new Intent(app, HotspotActivity2.class)).setup().get();
        EditText name = step2.findViewById(R.id.namaEdit);
        EditText password = step2.findViewById(R.id.passEdit);

        step2.findViewById(R.id.submitButton).performClick();
        assertEquals("Nama hotspot wifi Anda tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        name.setText("Rumah");
        password.setText("rahasia");
        step2.findViewById(R.id.submitButton).performClick();
        // An empty name is refused first; then "rahasia", 7 characters, is under the 8-character
        // minimum, and no request is sent for either.
        assertEquals("Password hotspot wifi Anda minimal 8 karakter", ShadowToast.getTextOfLatestToast());
        assertEquals(0, device.getRequestCount());

        password.setText("rahasia123");
        assertEquals("/wifisave?s=Rumah&p=rahasia123", click(step2, R.id.submitButton));
        // A successful save stores the hotspot as name, "===", password, and moves on to step 3.
        assertEquals("Rumah===rahasia123", prefs.getHotspot());
        assertEquals(HotspotActivity3.class.getName(),
                shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hotspotStep2WithoutAnswerShowsToast() throws Exception {
        prefs.putHotspot("");
        GlobalVar.getInstance().setAlamatIp(address);
        // With the server shut down the connection fails, so the toast shows and the saved hotspot
        // stays empty.
        device.shutdown();
        HotspotActivity2 step2 = Robolectric.buildActivity(HotspotActivity2.class,
                new Intent(app, HotspotActivity2.class)).setup().get();
        ((EditText) step2.findViewById(R.id.namaEdit)).setText("Rumah");
        ((EditText) step2.findViewById(R.id.passEdit)).setText("rahasia123");

        step2.findViewById(R.id.submitButton).performClick();
        settle(step2);
        assertEquals("Gagal terkoneksi", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getHotspot());
    }

    private ListIpActivity ipList() {
        prefs.putIp("");
        List<String> found = new ArrayList<>();
        found.add(address);
        // The found addresses arrive as a Serializable list under "ip", here holding only the
        // server.
        Intent intent = new Intent(app, ListIpActivity.class).putExtra("ip", (Serializable) found);
        ListIpActivity list = Robolectric.buildActivity(ListIpActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void ipListTriesTappedAddressAndReturnsIt() throws Exception {
        ListIpActivity list = ipList();
        RecyclerView rows = list.findViewById(R.id.rvList);

        // Tapping a row probes the address with a pause command; success finishes with RESULT_OK
        // and wantIp, and saves the address.
        assertEquals("/cmd?c=pause", click(list, rows.getChildAt(0)));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("wantIp", false));
        assertEquals(address, prefs.getIp());
    }

    @Test
    public void ipListGivesUpQuicklyWithoutAnswer() throws Exception {
        // NO_RESPONSE keeps the connection open without replying, so the screen must time out on
        // its own.
        answer = new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
        ListIpActivity list = ipList();
        long start = System.currentTimeMillis();

        ((RecyclerView) list.findViewById(R.id.rvList)).getChildAt(0).performClick();
        settle(list);
        // The screen must give up well within settle's 10 s limit, under 6 s from the tap, then
        // show the failure dialog and leave the saved address empty.
        assertTrue(System.currentTimeMillis() - start < 6000);
        assertTrue(dialogMessage().startsWith("Gagal terhubung dengan KicoMax.2"));
        assertEquals("", prefs.getIp());
    }
}
