/*
 * Opens each side screen from the button or menu row that leads to it, checks what the screen
 * shows, and for several screens returns to the screen that opened it. A screen is opened by
 * `open` with the intent the previous screen started, and `back` hands control back to the screen
 * that opened it. RecyclerView rows are reached through `row`, which scrolls and lays out the list
 * before taking the row's view. Media playback, started activities, dialogs and toasts are read
 * from Robolectric shadows.
 */
package com.cyribex.activity;

import static com.cyribex.activity.Screens.back;
import static com.cyribex.activity.Screens.click;
import static com.cyribex.activity.Screens.open;
import static com.cyribex.activity.Screens.phone;
import static com.cyribex.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyribex.R;
import com.cyribex.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The side screens (song list, brochure, video, about, song detail, contact) and Keluar: opened from their buttons, and back. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    /**
     * Scrolls to the row, then idles 100 ms so that the list binds and lays it out; it fails with
     * a NullPointerException if the row has no bound holder after that.
     */
    private static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listButtonAndCoverOpenListAndPickMovesPlayer() {
        phone("", "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.imageBurung);
        Activity player = open(AlbumPagerActivity.class, started(home, AlbumPagerActivity.class));
        // The ViewPager is the container's first child; its current item is checked after the list
        // returns.
        ViewPager pager = (ViewPager) ((ViewGroup) player.findViewById(R.id.pager_container)).getChildAt(0);

        click(player, R.id.listButton);
        // With the first cover showing, the list button passes position 0.
        assertEquals(0, started(player, ListLaguActivity.class).getIntExtra("position", -1));
        // Clicking the pager view tagged 1001 also opens the list, this time carrying position 1.
        pager.findViewWithTag(1001).performClick();
        Intent toList = started(player, ListLaguActivity.class);
        assertEquals(1, toList.getIntExtra("position", -1));

        Activity list = open(ListLaguActivity.class, toList);
        TextView marked = row(list, R.id.rvList, 1).findViewById(R.id.title);
        assertEquals(Constant.rawTitle[1], marked.getText().toString());
        // The row of the song passed in is marked with white text.
        assertEquals(Color.WHITE, marked.getCurrentTextColor());
        row(list, R.id.rvList, 3).performClick();
        back(list, player, toList);

        // Picking row 3 and returning moves the player's pager and title to item 3.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(Constant.rawTitle[3], ((TextView) player.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void beliProdukOpensBrochureAndVideoAndBackReturns() {
        phone("", "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.produkLayout);
        Activity shop = open(BeliProdukActivity.class, started(home, BeliProdukActivity.class));

        click(shop, R.id.brosurButton);
        Intent toBrosur = started(shop, BrosurActivity.class);
        Activity brosur = open(BrosurActivity.class, toBrosur);
        assertNotNull(((ImageView) brosur.findViewById(R.id.imageBrosur)).getDrawable());
        click(brosur, R.id.backButton);
        // Each back step is checked from the screen that opened it; the shop must still be alive
        // after both returns.
        back(brosur, shop, toBrosur);

        click(shop, R.id.youtubeButton);
        Intent toVideo = started(shop, YoutubeActivity.class);
        Activity video = open(YoutubeActivity.class, toVideo);
        assertEquals("https://video.example/watch/example-product",
                shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
        click(video, R.id.backButton);
        back(video, shop, toVideo);
        assertFalse(shop.isFinishing());
    }

    @Test
    public void menuTentangKamiOpensAboutAndBackReturns() {
        phone("", "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.menuButton);
        // The menu list's row 8 is Tentang Kami.
        row(home, R.id.list_menu, 8).performClick();
        Intent toAbout = started(home, AboutActivity.class);
        Activity about = open(AboutActivity.class, toAbout);
        assertEquals("Tentang Kami", ((TextView) about.findViewById(R.id.header)).getText().toString());

        click(about, R.id.backButton);
        back(about, home, toAbout);
        assertFalse(home.isFinishing());
    }

    @Test
    public void playerPreviewPlaysOnThePhoneAndReleasesWhenDone() {
        phone("", "");
        // Every media source reports a duration of 1000 ms and a preparation delay of 0, and the
        // create listener records each player's shadow in order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> played = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        Activity player = open(AlbumPagerActivity.class, new Intent().putExtra("position", 1));

        click(player, R.id.preview);
        assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 s the 1000 ms clip has ended and the player has been released, which is what the
        // END state records.
        assertEquals(ShadowMediaPlayer.State.END, played.get(0).getState());
    }

    @Test
    public void playerDetailShowsTheBirdsPageAndNextMovesOn() {
        phone("", "");
        Activity player = open(AlbumPagerActivity.class, new Intent().putExtra("position", 1));
        click(player, R.id.more);
        Activity detail = open(DetailLaguActivity.class, started(player, DetailLaguActivity.class));
        WebView page = detail.findViewById(R.id.webView);
        // The detail page loads the asset HTML named by rawDesc for the song's position.
        assertEquals("file:///android_asset/" + Constant.rawDesc[1] + ".html", shadowOf(page).getLastLoadedUrl());

        // Next moves both the title and the page on to position 2.
        click(detail, R.id.next);
        assertEquals(Constant.rawTitle[2], ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("file:///android_asset/" + Constant.rawDesc[2] + ".html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void hubungiKamiEmailsSupportOrSaysGagalAndBackReturnsHome() {
        phone("", "");
        Activity home = open(BerandaActivity.class, null);
        click(home, R.id.hubungiLayout);
        Intent toCall = started(home, CallActivity.class);
        Activity call = open(CallActivity.class, toCall);

        click(call, R.id.emailLayout);
        assertEquals("mailto:support1@mail.example", shadowOf(call).getNextStartedActivity().getDataString());
        // From here Robolectric throws ActivityNotFoundException for an intent no activity can
        // handle, which is how the second email row reaches its Gagal toast.
        shadowOf(call.getApplication()).checkActivities(true);
        click(call, R.id.emailLayout2);
        assertEquals("Gagal", ShadowToast.getTextOfLatestToast());
        click(call, R.id.backButton);
        // The back button's result asks the opener to go home with wantHome.
        assertTrue(shadowOf(call).getResultIntent().getBooleanExtra("wantHome", false));
        back(call, home, toCall);
        assertFalse(home.isFinishing());
    }

    @Test
    public void keluarAsksThenEndsTheApp() {
        phone("", "");
        Activity home = open(BerandaActivity.class, null);
        // Keluar is the menu's row 9; it only opens a dialog, so the screen stays open until the
        // positive button is pressed.
        row(home, R.id.list_menu, 9).performClick();
        assertFalse(home.isFinishing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted; only then is the home screen finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
