/*
 * Runs the TV screens reached from the home screen against a local TvhServer. The tests start that
 * server from a tab-separated data file and a small media file. Credentials are seeded in @Before,
 * each screen is opened through a home button, and the main looper is polled with a 10 s limit
 * until rows, toasts or dialogs appear. The tests check row contents, icons, dialog fields and the
 * intents sent to the player, and they start the player itself to see it open the stream. Every
 * controller a test builds is kept in screens and torn down in @After before the server stops.
 */
package ixmeno.dgmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import ixmeno.functions.wSocket;
import tvh.TvhServer;

/** The TVHeadend screens, opened from the home screen, against the replacement server on 127.0.0.2:9981. */
@RunWith(RobolectricTestRunner.class)
public class TvhTest {

    /**
     * Channel UUIDs for ABC and SBS ONE as they appear in the data file and the intents. NEWS_REC
     * and ALPHA_REC are the ids of the two recordings.
     */
    static final String ABC = "0a1b2c3d4e5f60718293a4b5c6d7e8f9", SBS = "1a1b2c3d4e5f60718293a4b5c6d7e8f9";
    static final String NEWS_REC = "ffeeddccbbaa99887766554433221100", ALPHA_REC = "eeeeddccbbaa99887766554433221100";

    /**
     * Wall-clock seconds, fixed when the test instance is made. The times in data() are offsets
     * from it, so News, running from now-600 to now+1800, is on air while the test runs.
     */
    final long now = System.currentTimeMillis() / 1000;
    /**
     * Controllers of every opened screen, torn down in stop().
     */
    final List<ActivityController<?>> screens = new ArrayList<>();
    TvhServer server;
    File dir;

    @Before
    public void start() throws Exception {
        // A fresh temporary folder for each test holds the server's files.
        dir = Files.createTempDirectory("tvh").toFile();
        startServer(data("News"));
        // The host and credentials the screens read, matching the ones the server is started with.
        MainActivityTest.set("TVHHOST", "127.0.0.2");
        MainActivityTest.set("TVHUSER", "dguser");
        MainActivityTest.set("TVHPASS", "dgpass");
    }

    /**
     * Builds the tab-separated server data: three channels numbered 2, 3 and 9, three events and
     * two recordings. Only ABC's current event takes its title from the argument, so restarting
     * the server with another title looks like a programme change. The film runs from 20 min ago
     * to 50 min ahead, and News from 10 min ago to 30 min ahead, followed by Gardening until 60
     * min ahead. The recordings ended 23 h and 1 h ago.
     */
    String data(String abcTitle) {
        return "channel\t" + ABC + "\t2\tABC\n"
                + "channel\t" + SBS + "\t3\tSBS ONE\n"
                + "channel\t2a1b2c3d4e5f60718293a4b5c6d7e8f9\t9\tGO\n"
                + "event\t601\t" + SBS + "\t" + (now - 1200) + "\t" + (now + 3000) + "\tThe \"Late\" Film\tA film.\t16\n"
                + "event\t501\t" + ABC + "\t" + (now - 600) + "\t" + (now + 1800) + "\t" + abcTitle + "\tToday's news.\t32\n"
                + "event\t502\t" + ABC + "\t" + (now + 1800) + "\t" + (now + 3600) + "\tGardening\tTips.\t167\n"
                + "recording\t" + NEWS_REC + "\t" + ABC + "\t" + (now - 86400) + "\t" + (now - 82800) + "\tNews\n"
                + "recording\t" + ALPHA_REC + "\t" + SBS + "\t" + (now - 7200) + "\t" + (now - 3600) + "\tAlpha\n";
    }

    void startServer(String data) throws Exception {
        File tsv = new File(dir, "data.tsv"), media = new File(dir, "media.ts");
        Files.write(tsv.toPath(), data.getBytes(StandardCharsets.UTF_8));
        // The media is 752 bytes of zeros, written as four 188-byte blocks.
        Files.write(media.toPath(), new byte[188 * 4]);
        // Stops the previous server before starting one on the same host and port.
        if (server != null) server.stop();
        server = TvhServer.start("127.0.0.2", 9981, tsv, media, "dguser", "dgpass");
    }

    @After
    public void stop() {
        // Tears down each opened screen before the server is stopped.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        if (server != null) server.stop();
    }

    /**
     * Polls the condition every 20 ms and runs main-looper tasks each time so that posted results
     * get handled. It fails after 10 s of real time.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * ShadowToast keeps the latest toast, so a matching toast shown earlier also satisfies this
     * wait. Tests therefore call ShadowToast.reset() between checks that expect the same text.
     */
    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    <T extends Activity> T open(int button, Class<T> screen) {
        // A fresh home screen is used for each open. Its button's intent must target the expected
        // class, and the screen is built from that intent with its controller recorded.
        MainActivity home = MainActivityTest.home();
        Intent i = MainActivityTest.click(home, button);
        while (shadowOf(home).getNextStartedActivityForResult() != null) ; // the same start, also kept as "for result"
        assertEquals(screen.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * Waits until the screen's list has an adapter with exactly n rows.
     */
    static ListView awaitRows(Activity a, int n) throws InterruptedException {
        ListView list = a.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    /**
     * Builds a new row view from the adapter on each call, so after a refresh it reflects the
     * adapter's current data.
     */
    static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The drawable resource id that the row's logo was created from, read through its shadow.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Calls the long-click listener directly and returns the latest dialog. When no new dialog
     * opens, this is whichever dialog was shown last.
     */
    static Dialog longPress(ListView list, int pos) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, pos), pos, pos);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the row and returns the activity the screen then started for a result, or null when
     * it started none.
     */
    static ShadowActivity.IntentForResult click(Activity a, ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, pos);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Feeds a result with the given code back to the screen, as the player would on closing. It
     * returns the intent the screen started in reply, or null when there was none.
     */
    static Intent result(Activity a, ShadowActivity.IntentForResult sent, int code) {
        shadowOf(a).receiveResult(sent.intent, code, null);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** Starts the player with the intent the screen sent; it must open the stream and run. */
    static void plays(ShadowActivity.IntentForResult sent) throws InterruptedException {
        // The player must be VideoPlay, started with request code 180414.
        assertEquals(VideoPlay.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(180414, sent.requestCode);
        ActivityController<VideoPlay> c = Robolectric.buildActivity(VideoPlay.class, sent.intent).setup();
        // The latest dialog just after setup is taken to be the buffering dialog.
        Dialog buffering = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 10000;
        // Advances 250 ms of looper time per 20 ms of real time until buffering closes, the player
        // finishes, or 10 s pass. The assertions then require the player to be running with
        // buffering closed.
        while (buffering.isShowing() && !c.get().isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertFalse(c.get().isFinishing());
        assertFalse(buffering.isShowing());
        c.pause().stop().destroy();
    }

    /**
     * Formats epoch seconds with an English calendar in the default time zone, matching the times
     * the screens show.
     */
    static String format(String pattern, long seconds) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(seconds * 1000);
        return DateFormat.format(pattern, cal).toString();
    }

    @Test
    public void liveTvListsChannelsPlaysThemAndRefreshesTitles() throws Exception {
        // With ENCTYPE set to Matroska, the stream URL must end in &profile=matroska.
        MainActivityTest.set("ENCTYPE", "Matroska");
        MediaSelectorTv tv = open(R.id.TvButton, MediaSelectorTv.class);
        // The rows come out as ABC, GO, SBS ONE, which is neither file order nor channel-number
        // order. GO has no event, so its name ends in a bare space, and the film's double quotes
        // show as single quotes.
        ListView list = awaitRows(tv, 3);
        assertEquals("Tv: 3 channels", text(tv.getWindow().getDecorView(), R.id.txtPath));
        assertEquals("ABC - News", text(row(list, 0), R.id.itemName));
        assertEquals("GO ", text(row(list, 1), R.id.itemName));
        assertEquals("SBS ONE - The 'Late' Film", text(row(list, 2), R.id.itemName));
        assertEquals(R.drawable.abc, icon(row(list, 0)));
        assertEquals(R.drawable.go, icon(row(list, 1)));
        assertEquals(R.drawable.sbs, icon(row(list, 2)));

        ShadowActivity.IntentForResult sent = click(tv, list, 0);
        String url = sent.intent.getStringExtra("VURI");
        // Only the URL up to the ticket's '=' and from the first '&' on are compared, leaving the
        // ticket value itself unchecked.
        assertEquals("http://127.0.0.2:9981/stream/channelid/2?ticket=", url.substring(0, url.indexOf('=') + 1));
        assertEquals("&profile=matroska", url.substring(url.indexOf('&')));
        assertEquals("ABC - News", sent.intent.getStringExtra("VTITLE"));
        assertEquals("TvHeadLive", sent.intent.getStringExtra("VMODE"));
        plays(sent);
        // Worked steps from the ABC row, row 0: 2643 starts the next row, GO, whose URL differs
        // only in channel number 9. 3462 then starts the row before, ABC. A second 3462 starts
        // nothing, since ABC is the first row.
        Intent next = result(tv, sent, 2643);
        assertEquals("GO ", next.getStringExtra("VTITLE"));
        assertEquals("TvHeadLive", next.getStringExtra("VMODE"));
        assertEquals(url.replace("channelid/2", "channelid/9"), next.getStringExtra("VURI"));
        assertEquals("ABC - News", result(tv, sent, 3462).getStringExtra("VTITLE"));
        assertNull(result(tv, sent, 3462));

        // The next programme starts: the 30 s refresh picks up the new title.
        startServer(data("Weather"));
        // timerTask2 is run directly, and the rows are polled until ABC shows the new title while
        // SBS ONE keeps its own.
        tv.timerTask2.run();
        await(() -> text(row(list, 0), R.id.itemName).equals("ABC - Weather"));
        assertEquals("SBS ONE - The 'Late' Film", text(row(list, 2), R.id.itemName));
    }

    @Test
    public void aRefreshDueAsLiveTvClosesStartsNoOther() throws Exception {
        // After the screen is destroyed, a refresh run by hand must leave timer2 null. It must
        // still fill epgbuffer, which is cleared first so the new fetch can be seen.
        MediaSelectorTv tv = open(R.id.TvButton, MediaSelectorTv.class);
        awaitRows(tv, 3);
        // Removing the controller keeps stop() from tearing this screen down a second time.
        screens.remove(0).pause().stop().destroy();
        tv.epgbuffer = null;
        tv.timerTask2.run();
        assertNull(tv.timer2);
        await(() -> tv.epgbuffer != null);
    }

    @Test
    public void infoDialogRecordsAndCancels() throws Exception {
        MainActivityTest.set("ARECMNG", true);
        MediaSelectorTv tv = open(R.id.TvButton, MediaSelectorTv.class);
        ListView list = awaitRows(tv, 3);
        // GO has no programme, so a long press opens no dialog and the latest dialog is still the
        // screen's progress dialog.
        assertSame(tv.progress, longPress(list, 1)); // GO has no programme: no dialog

        Dialog info = longPress(list, 0);
        View d = info.getWindow().getDecorView();
        assertEquals("News", text(d, R.id.txtTvTitle));
        assertEquals("Today's news.", text(d, R.id.txtEpginf));
        assertEquals("news/current affairs (general)", text(d, R.id.txtgenre));
        assertEquals("ABC", text(d, R.id.txtchname));
        // The start and end of News, 10 min ago and 30 min ahead, in HH:mm.
        assertEquals(format("HH:mm", now - 600) + " - " + format("HH:mm", now + 1800), text(d, R.id.txttime));
        assertEquals(View.GONE, d.findViewById(R.id.btncancelrec).getVisibility());
        // Recording from the dialog closes it, and the row's record icon appears after the next
        // refresh.
        d.findViewById(R.id.btnrectv).performClick();
        awaitToast("Recording started");
        assertFalse(info.isShowing());
        tv.timerTask2.run();
        await(() -> row(list, 0).findViewById(R.id.recico).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.recico).getVisibility());

        // While recording, the dialog shows the cancel button and hides both record buttons. A
        // cancel followed by a refresh clears the icon and hides the cancel button again.
        d = longPress(list, 0).getWindow().getDecorView();
        assertEquals(View.VISIBLE, d.findViewById(R.id.btncancelrec).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btnrectv).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btnarectv).getVisibility());
        d.findViewById(R.id.btncancelrec).performClick();
        awaitToast("Recording canceled");
        tv.timerTask2.run();
        await(() -> row(list, 0).findViewById(R.id.recico).getVisibility() == View.INVISIBLE);
        assertEquals(View.GONE, longPress(list, 0).findViewById(R.id.btncancelrec).getVisibility());
    }

    @Test
    public void autoRecordRuleIsListedAndDeleted() throws Exception {
        MainActivityTest.set("ARECMNG", true);
        MediaSelectorTv tv = open(R.id.TvButton, MediaSelectorTv.class);
        // The auto-record button on SBS ONE's row creates a rule named after its current film.
        longPress(awaitRows(tv, 3), 2).findViewById(R.id.btnarectv).performClick();
        awaitToast("Auto Recording: The 'Late' Film");

        // A second home screen opens the auto-record list, which shows the one rule with the sched
        // icon.
        AutoRecActivity arec = open(R.id.arecButton, AutoRecActivity.class);
        ListView list = awaitRows(arec, 1);
        assertEquals("Autorecs: 1 entries", text(arec.getWindow().getDecorView(), R.id.txtPath));
        assertEquals("The 'Late' Film", text(row(list, 0), R.id.itemName));
        assertEquals(R.drawable.sched, icon(row(list, 0)));
        assertFalse(arec.progress.isShowing());
        list.performItemClick(row(list, 0), 0, 0);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Delete Schedule?", text(d, R.id.txtTitle));
        assertEquals("The 'Late' Film", text(d, R.id.txtName));
        // Deleting the only rule empties the list in place. A new screen then loads no rules and
        // leaves its list without an adapter once the progress dialog closes.
        d.findViewById(R.id.btndelete).performClick();
        awaitToast("The 'Late' Film deleted.");
        assertEquals(0, list.getAdapter().getCount());

        AutoRecActivity again = open(R.id.arecButton, AutoRecActivity.class);
        await(() -> !again.progress.isShowing());
        assertNull(again.getListView().getAdapter());
    }

    @Test
    public void recordingsPlayStepAndDelete() throws Exception {
        MainActivityTest.set("ARECMNG", true);
        MediaSelectorTvRec rec = open(R.id.TvRecButton, MediaSelectorTvRec.class);
        // Alpha is row 0 and News row 1. Each name carries its start time in dd-MM-yyyy HH:mm, and
        // each row shows its channel's logo.
        ListView list = awaitRows(rec, 2);
        String alpha = format("dd-MM-yyyy HH:mm", now - 7200), news = format("dd-MM-yyyy HH:mm", now - 86400);
        assertEquals("Pvr: 2 recordings", text(rec.getWindow().getDecorView(), R.id.txtPath));
        assertEquals("Alpha - " + alpha, text(row(list, 0), R.id.itemName));
        assertEquals(alpha, text(row(list, 0), R.id.itemTag));
        assertEquals("News - " + news, text(row(list, 1), R.id.itemName));
        assertEquals(R.drawable.sbs, icon(row(list, 0)));
        assertEquals(R.drawable.abc, icon(row(list, 1)));

        ShadowActivity.IntentForResult sent = click(rec, list, 0);
        // A recording plays from the dvrfile path with its id, with no ticket or profile.
        assertEquals("http://127.0.0.2:9981/dvrfile/" + ALPHA_REC, sent.intent.getStringExtra("VURI"));
        assertEquals("Alpha - " + alpha, sent.intent.getStringExtra("VTITLE"));
        assertEquals("TvHeadRec", sent.intent.getStringExtra("VMODE"));
        plays(sent);
        // From Alpha, row 0: 2643 starts News, 3462 goes back to Alpha, and RESULT_OK starts News.
        // A second RESULT_OK starts nothing, since News is the last row.
        assertEquals("http://127.0.0.2:9981/dvrfile/" + NEWS_REC, result(rec, sent, 2643).getStringExtra("VURI"));
        assertEquals("Alpha - " + alpha, result(rec, sent, 3462).getStringExtra("VTITLE"));
        assertEquals("News - " + news, result(rec, sent, Activity.RESULT_OK).getStringExtra("VTITLE"));
        assertNull(result(rec, sent, Activity.RESULT_OK));

        View d = longPress(list, 0).getWindow().getDecorView();
        assertEquals("Delete Recording?", text(d, R.id.txtTitle));
        assertEquals("Alpha - " + alpha, text(d, R.id.txtName));
        // Deleting Alpha updates both the list and the count in the title, and a new screen
        // confirms that the server no longer lists it.
        d.findViewById(R.id.btndelete).performClick();
        awaitToast("Alpha - " + alpha + " deleted.");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("News - " + news, text(row(list, 0), R.id.itemName));
        assertEquals(news, text(row(list, 0), R.id.itemTag));
        assertEquals("Pvr: 1 recordings", text(rec.getWindow().getDecorView(), R.id.txtPath));

        MediaSelectorTvRec again = open(R.id.TvRecButton, MediaSelectorTvRec.class);
        assertEquals("News - " + news, text(row(awaitRows(again, 1), 0), R.id.itemName));
    }

    @Test
    public void epgScreenShowsTheChannelsStateAndSummary() throws Exception {
        // Builds the Basic auth value and records event 601 through wSocket before fetching five
        // grid events, which are passed to EpgActivity in the EPGDATA extra.
        String auth = Base64.encodeToString("dguser:dgpass".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        wSocket.GetHtmlDataTVH("POST", "127.0.0.2", auth, "/api/dvr/entry/create_by_event", "event_id=601&config_uuid=");
        String grid = wSocket.GetHtmlDataTVH("POST", "127.0.0.2", auth, "/api/epg/events/grid", "start=0&limit=5");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EpgActivity.class)
                .putExtra("SHOWNAME", "SBS ONE - The 'Late' Film").putExtra("SHOWURL", "http://127.0.0.2:9981/stream/channelid/3")
                .putExtra("EVID", "601").putExtra("UUID", SBS).putExtra("HOST", "127.0.0.2").putExtra("AUTH", auth)
                .putExtra("EPGDATA", grid);
        ActivityController<EpgActivity> c = Robolectric.buildActivity(EpgActivity.class, i).setup();
        screens.add(c);
        // The text gives the name, URL, event id and channel UUID, then lines from the grid event.
        // The SBS film shows "recording" from the entry created above.
        assertEquals("SBS ONE - The 'Late' Film\nhttp://127.0.0.2:9981/stream/channelid/3\n601\n" + SBS
                + "\n\n\nrecording\n\n\nA film.", text(c.get().getWindow().getDecorView(), R.id.epgtext1));

        i.putExtra("SHOWNAME", "ABC - News").putExtra("EVID", "501").putExtra("UUID", ABC);
        c = Robolectric.buildActivity(EpgActivity.class, i).setup();
        screens.add(c);
        // Splitting on the UUID compares only what follows it. For News, which has no recording,
        // that line stays empty.
        assertEquals("\n\n\n\n\n\nToday's news.", text(c.get().getWindow().getDecorView(), R.id.epgtext1).split(ABC)[1]);
    }

    @Test
    public void badPasswordOrNoServerCloseTheScreens() throws Exception {
        // With a wrong password, each screen must finish and show the unauthorized toast. The
        // toasts are reset between screens so each wait sees its own toast.
        MainActivityTest.set("TVHPASS", "wrong");
        Activity tv = open(R.id.TvButton, MediaSelectorTv.class);
        await(tv::isFinishing);
        awaitToast("Unauthorized: Invalid user/pass");
        ShadowToast.reset();
        Activity rec = open(R.id.TvRecButton, MediaSelectorTvRec.class);
        await(rec::isFinishing);
        awaitToast("Unauthorized: Invalid user/pass");
        ShadowToast.reset();
        // ARECMNG is set before the auto-record button is used, as in the other auto-record tests.
        MainActivityTest.set("ARECMNG", true);
        Activity arec = open(R.id.arecButton, AutoRecActivity.class);
        await(arec::isFinishing);
        awaitToast("Unauthorized: Invalid user/pass");

        // With the server stopped, each of the three screens must finish and show a
        // connection-failure toast.
        server.stop();
        server = null;
        int[] buttons = {R.id.TvButton, R.id.TvRecButton, R.id.arecButton};
        List<Class<? extends Activity>> opened = List.of(MediaSelectorTv.class, MediaSelectorTvRec.class, AutoRecActivity.class);
        for (int n = 0; n < 3; n++) {
            ShadowToast.reset();
            Activity a = open(buttons[n], opened.get(n));
            await(a::isFinishing);
            awaitToast("Failed to connect to 127.0.0.2");
        }
    }

    @Test
    public void anEmptyServerClosesTheLoadingDialog() throws Exception {
        // With an empty data file, both screens must close their loading dialogs and stay open.
        startServer("");
        MediaSelectorTv tv = open(R.id.TvButton, MediaSelectorTv.class);
        MediaSelectorTvRec rec = open(R.id.TvRecButton, MediaSelectorTvRec.class);
        await(() -> !tv.progress.isShowing() && !rec.progress.isShowing());
        assertFalse(tv.isFinishing());
        assertFalse(rec.isFinishing());
    }
}
