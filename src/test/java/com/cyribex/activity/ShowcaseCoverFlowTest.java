/*
 * Drives the app's guided tours, the player's cover flow and the news image through Robolectric,
 * with the main looper paused so that delayed steps run only when idle advances its clock. A
 * showcase card is found by its Lanjut button (R.id.btn) and read or dismissed through that
 * button. Gestures are built by hand as MotionEvent sequences and sent straight to a view. The
 * tours are checked in order: the home tour's four cards, the remote tutorial's full-screen
 * overlay, which blocks touches to the screen beneath, and the switch card the player shows once
 * the hotspot setup reports back.
 */
package com.cyribex.activity;

import static com.cyribex.activity.Screens.DEVICE;
import static com.cyribex.activity.Screens.back;
import static com.cyribex.activity.Screens.click;
import static com.cyribex.activity.Screens.open;
import static com.cyribex.activity.Screens.phone;
import static com.cyribex.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyribex.R;
import com.cyribex.util.Constant;
import com.cyribex.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import uk.co.senab.photoview.PhotoView;

/** The showcase tours, the player's cover flow and the zoomable news image. */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseCoverFlowTest {

    /**
     * Advances the paused main looper's clock by ms, running every task posted to run within that
     * time, such as a showcase step shown after a delay.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The showcase's own view (holding Lanjut) on the screen, or null when none shows. */
    private static View card(Activity screen) {
        // Searches the whole decor view, so a showcase attached above the content view is found
        // too; the card is taken to be the button's grandparent, so a change in how deep the
        // button sits changes what card and cardTitle see.
        View lanjut = screen.getWindow().getDecorView().findViewById(R.id.btn);
        return lanjut == null ? null : (View) lanjut.getParent().getParent();
    }

    private static String cardTitle(Activity screen) {
        // Fails with a NullPointerException when no card shows, so call it only where a showcase
        // is expected.
        return ((TextView) card(screen).findViewById(R.id.textView)).getText().toString();
    }

    /**
     * Returns {x, y} in window coordinates; for the decor view these match its own coordinates,
     * which is why touch(decor, ...) can aim at another view by its window position.
     */
    private static int[] at(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** Sends a touch gesture to the view: points in the view's own coordinates, 20 ms apart. */
    private static void touch(View view, float y, float... xs) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last UP and any between them MOVE: two points make a
            // tap, five points make a drag (DOWN, MOVE, MOVE, MOVE, UP), and a single point sends
            // only DOWN, because the i == 0 test comes first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the gesture's down time, and event i is stamped 20·i ms after it,
            // so a five-point drag spans 80 ms.
            MotionEvent event = MotionEvent.obtain(start, start + 20L * i, action, xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void homeTourShowsFourStepsThenNeverAgain() {
        // Clearing the intro preference makes the home screen show its tour again.
        PreferenceHelper prefs = phone("", "");
        prefs.putIntro("");
        Activity home = open(BerandaActivity.class, null);
        for (String title : new String[]{"Aktifkan Device KicoMax.2", "Mulai Mainkan Lagu", "Beli KicoMax.2", "Hubungi Tim Kami"}) {
            assertEquals(title, cardTitle(home));
            // Each Lanjut closes the current card at once; the next one appears only after the 100
            // ms idle below.
            click(home, R.id.btn);
            assertNull(card(home));
            idle(100);
        }
        assertNull(card(home));
        // Finishing the fourth card stores "no", so the tour is not shown again when the home
        // screen is reopened on the next line.
        assertEquals("no", prefs.getIntro());
        assertNull(card(open(BerandaActivity.class, null)));
    }

    @Test
    public void remoteTutorialCoversScreenAndGoesOnByLanjutOrLewati() {
        // The hotspot preference holds "name===password", the same form the hotspot setup saves.
        phone("rumah===rahasia123", DEVICE);
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.remoteLayout);
        Intent toTutorial = started(home, HotspotRemoteActivity.class);
        Activity tutorial = open(HotspotRemoteActivity.class, toTutorial);

        View decor = tutorial.getWindow().getDecorView();
        View overlay = (View) card(tutorial).getParent();
        // The overlay, the card's parent, must span the whole decor view so that it takes every
        // touch.
        assertEquals(decor.getWidth(), overlay.getWidth());
        assertEquals(decor.getHeight(), overlay.getHeight());
        View usb = tutorial.findViewById(R.id.tutorial4);
        // The card must sit at least 70 px below the bottom of the USB view it explains.
        assertTrue(at(card(tutorial))[1] >= at(usb)[1] + usb.getHeight() + 70);
        View next = tutorial.findViewById(R.id.nextButton);
        // Taps the decor view over the remote's Next button while the overlay covers it; no
        // activity is started, so the overlay swallowed the touch.
        touch(decor, at(next)[1] + next.getHeight() / 2f, at(next)[0] + 1, at(next)[0] + 1);
        idle(100);
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        assertEquals("USB", cardTitle(tutorial));
        click(tutorial, R.id.btn);
        assertEquals("Power On/Off", cardTitle(tutorial));
        // The second Lanjut ends the two-step tutorial and goes on to the remote itself.
        click(tutorial, R.id.btn);
        assertNull(card(tutorial));
        started(tutorial, RemoteActivity.class);

        // Reopens the tutorial with the same intent to check that Lewati skips straight to the
        // remote.
        Activity skipped = open(HotspotRemoteActivity.class, toTutorial);
        click(skipped, R.id.skipbtn);
        started(skipped, RemoteActivity.class);
    }

    @Test
    public void playerShowsSwitchShowcaseAfterSetup() {
        phone("", "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.imageBurung);
        Activity player = open(AlbumPagerActivity.class, started(home, AlbumPagerActivity.class));
        click(player, R.id.play);
        Intent toTutorial = started(player, HotspotActivity.class);
        Activity tutorial = open(HotspotActivity.class, toTutorial);
        click(tutorial, R.id.skipbtn);
        Intent toStep1 = started(tutorial, HotspotActivity1.class);
        // Feeds the setup step's answer (wantHotspot true) back to the tutorial, which then
        // returns to the player through back.
        shadowOf(tutorial).receiveResult(toStep1, Activity.RESULT_OK, new Intent().putExtra("wantHotspot", true));
        back(tutorial, player, toTutorial);
        idle(50);

        assertEquals("Koneksi KicoMax.2", cardTitle(player));
        View target = player.findViewById(R.id.switchButton);
        View card = card(player);
        // The card's vertical centre must match the switch's centre within 1 px.
        assertEquals(at(target)[1] + target.getHeight() / 2, at(card)[1] + card.getHeight() / 2, 1);
        click(player, R.id.btn);
        assertNull(card(player));
    }

    @Test
    public void coverFlowSwipeAndArrowsChangeTitleAndArrows() {
        phone("", "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.imageBurung);
        Activity player = open(AlbumPagerActivity.class, started(home, AlbumPagerActivity.class));
        TextView title = player.findViewById(R.id.title);
        View previous = player.findViewById(R.id.previous);
        View next = player.findViewById(R.id.next);
        View covers = player.findViewById(R.id.pager_container);
        // The first cover has no previous cover, so its arrow is hidden.
        assertEquals(View.INVISIBLE, previous.getVisibility());

        // A swipe to the left, started on the next cover beside the pager.
        float w = covers.getWidth();
        // Starts at 95% of the container's width, on the next cover beside the pager, and drags
        // left to the middle: the container forwards the swipe to the pager, which moves to item
        // 1.
        touch(covers, covers.getHeight() / 2f, w * 0.95f, w * 0.85f, w * 0.7f, w * 0.5f, w * 0.5f);
        assertEquals(Constant.rawTitle[1], title.getText().toString());
        assertEquals(View.VISIBLE, previous.getVisibility());

        // From item 1 this takes length − 2 clicks to reach the last index; with five covers,
        // three clicks move 1 → 4.
        for (int i = 1; i < Constant.rawImage.length - 1; i++) {
            click(player, R.id.next);
        }
        assertEquals(Constant.rawTitle[Constant.rawImage.length - 1], title.getText().toString());
        // The last cover hides the next arrow, and stepping back one shows it again.
        assertEquals(View.INVISIBLE, next.getVisibility());
        click(player, R.id.previous);
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void newsImageZoomsOnDoubleTap() throws InterruptedException {
        phone("", "");
        Intent detail = new Intent().putExtra("judul", "Lomba").putExtra("text", "Isi")
                .putExtra("date", "29/03/2024").putExtra("url", "http://127.0.0.1:9/thumbnail?id=E");
        Activity news = open(DetailNewsActivity.class, detail);
        PhotoView image = news.findViewById(R.id.imageBurung);
        assertEquals(1f, image.getScale(), 0.01f);

        float x = image.getWidth() / 2f;
        // Two taps 100 ms apart make a double tap.
        touch(image, image.getHeight() / 2f, x, x);
        idle(100);
        touch(image, image.getHeight() / 2f, x, x);
        // The zoom animates over time, so each round advances both real time and the looper's
        // clock, and stops once the scale nears the medium level or after 100 rounds.
        for (int i = 0; i < 100 && image.getScale() < image.getMediumScale() - 0.01f; i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertEquals(image.getMediumScale(), image.getScale(), 0.01f);
    }
}
