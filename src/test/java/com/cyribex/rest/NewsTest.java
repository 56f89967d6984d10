/*
 * Robolectric tests that run the home screen and TipsActivity against a MockWebServer that serves
 * a small news sheet on a fixed local port. Each test sets the shared answer the dispatcher
 * returns, builds activities, then reads what their lists or message text show. setUp clears
 * GlobalVar's held rows so each test fetches the sheet afresh, and tearDown stops the server. Row
 * order is checked as a string of one-letter titles, built by binding every adapter position.
 */
package com.cyribex.rest;

import static com.cyribex.rest.DeviceCommandsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyribex.R;
import com.cyribex.activity.BerandaActivity;
import com.cyribex.activity.DetailNewsActivity;
import com.cyribex.activity.TipsActivity;
import com.cyribex.util.GlobalVar;
import com.cyribex.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The news sheet's rows on the home screen and the Tips / Info Lomba / Semua screens. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * A header row, then five weekly rows titled A to E, oldest first; the types alternate, so
     * Tips holds A, C and E and Info Lomba holds B and D, and every row has six cells to match the
     * header.
     */
    private static final String SHEET = "{\"values\": ["
            + "[\"Tanggal\",\"Judul\",\"Isi\",\"Tipe\",\"Gambar\",\"Penulis\"],"
            + row("01/03/2024", "A", "Tips") + "," + row("08/03/2024", "B", "Info Lomba") + ","
            + row("15/03/2024", "C", "Tips") + "," + row("22/03/2024", "D", "Info Lomba") + ","
            + row("29/03/2024", "E", "Tips") + "]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer sheet = new MockWebServer();
    /**
     * Tests swap this while the server runs, and the dispatcher reads it on MockWebServer's own
     * thread, so volatile makes the new response visible there.
     */
    private volatile MockResponse answer = new MockResponse().setBody(SHEET);

    private static String row(String date, String title, String type) {
        // Makes the body "Isi " plus the title and ends the image cell with the title, so each
        // field the app passes on can be traced back to its row.
        return "[\"" + date + "\",\"" + title + "\",\"Isi " + title + "\",\"" + type
                + "\",\"https://drive.example.com/open?id=" + title + "\",\"Admin\"]";
    }

    @Before
    public void setUp() throws Exception {
        sheet.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer;
            }
        });
        // The test never hands the app a URL, so this address and port must be the ones the app
        // already fetches the sheet from.
        sheet.start(InetAddress.getByName("127.0.0.1"), 8081);
        new PreferenceHelper(app).putIntro("no");
        // GlobalVar is a singleton that outlives each test; clearing its list makes every test
        // fetch the sheet itself, which the request counts below rely on.
        GlobalVar.getInstance().setResponseList(null);
    }

    @After
    public void tearDown() throws Exception {
        // Frees the fixed port, so the next test's start can bind to it again.
        sheet.shutdown();
    }

    private TipsActivity open(String title) throws InterruptedException {
        Intent intent = new Intent(app, TipsActivity.class).putExtra("title", title);
        // The "title" extra picks the filter: Tips, Info Lomba or Semua.
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, intent).setup().get();
        settle(tips);
        return tips;
    }

    /** The titles of all rows the list's adapter holds, each bound as the list binds it. */
    private static String titles(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder for each position reads every row the adapter holds, not only those
            // laid out as children; titles are joined with no separator, so "EDC" means rows E, D
            // and C in that order.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            titles.append(((TextView) row.itemView.findViewById(R.id.title)).getText());
        }
        return titles.toString();
    }

    private static String internetText(TipsActivity tips) {
        TextView text = tips.findViewById(R.id.internetText);
        // Gives null when the text is hidden, so comparing the result with a message also checks
        // that the message is shown.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void homeShowsThreeNewestAndBacaOpensDetail() throws Exception {
        BerandaActivity home = Robolectric.buildActivity(BerandaActivity.class).setup().get();
        settle(home);
        RecyclerView news = home.findViewById(R.id.rvList);
        // Only the three newest rows, newest first.
        assertEquals("EDC", titles(news));

        // The first child is the newest row, E, whose fields the detail screen is expected to
        // receive.
        news.getChildAt(0).findViewById(R.id.readButton).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("E", detail.getStringExtra("judul"));
        assertEquals("Isi E", detail.getStringExtra("text"));
        assertEquals("29/03/2024", detail.getStringExtra("date"));
        // The image link reaches the detail screen with its open path changed to the thumbnail
        // form.
        assertEquals("https://drive.example.com/thumbnail?id=E", detail.getStringExtra("url"));
    }

    @Test
    public void tipsLombaAndSemuaFilterRowsFetchedOnce() throws Exception {
        // Each filter keeps the newest-first order; Semua keeps all five rows.
        assertEquals("ECA", titles(open("Tips").findViewById(R.id.rvList)));
        assertEquals("DB", titles(open("Info Lomba").findViewById(R.id.rvList)));
        assertEquals("EDCBA", titles(open("Semua").findViewById(R.id.rvList)));
        // Three screens but one request: the rows fetched for the first screen serve the other
        // two.
        assertEquals(1, sheet.getRequestCount());
    }

    @Test
    public void withoutNetworkShowsMessageAndSendsNothing() throws Exception {
        // With no active network, the app is expected to behave as offline.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        BerandaActivity home = Robolectric.buildActivity(BerandaActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.newsLayout).getVisibility());

        TextView message = open("Tips").findViewById(R.id.internetText);
        assertEquals(View.VISIBLE, message.getVisibility());
        // Neither screen asks for the sheet while offline.
        assertEquals(0, sheet.getRequestCount());
    }

    @Test
    public void refusedBrokenOrMissingSheetShowsMessageAndIsNotCached() throws Exception {
        // A server error leaves no rows, which is shown as the no-data message.
        answer = new MockResponse().setResponseCode(500);
        assertEquals("Tidak ada data", internetText(open("Tips")));

        // Drops the last cell of row A only, leaving one short row among full ones; the assertions
        // expect the whole sheet to be refused, not just that row.
        answer = new MockResponse().setBody(SHEET.replace("id=A\",\"Admin\"]", "id=A\"]"));
        BerandaActivity home = Robolectric.buildActivity(BerandaActivity.class).setup().get();
        settle(home);
        assertEquals(View.GONE, home.findViewById(R.id.newsLayout).getVisibility());
        assertEquals("Tidak ada data", internetText(open("Tips")));

        sheet.shutdown();
        // With the server stopped, the connection itself fails, and that shows a different message
        // from a sheet that was answered but unusable.
        assertEquals("Tidak dapat diproses", internetText(open("Tips")));
    }
}
