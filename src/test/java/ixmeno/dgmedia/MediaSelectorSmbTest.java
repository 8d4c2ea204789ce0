package ixmeno.dgmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ixmeno.functions.Files;
import ixmeno.functions.Uncategorised;

/**
 * The SMB browser against the Samba server of .ci/samba (share "share" on 127.0.0.2), from the
 * home screen; then the rules it rests on. The static helpers are shared with MediaSelectorRecentTest and MediaSelectorTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectorSmbTest {

    static final File SHARE = new File("/tmp/dgmedia-smb/share");
    static final String TEST_DIR = "smb://127.0.0.2/share/smbtest/";
    /**
     * Filled with (byte)(i * 7) so that every byte range has recognisable content. For example,
     * DATA[100] is 700 mod 256 = 188.
     */
    static final byte[] DATA = new byte[1000];

    static {
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 7);
    }

    /**
     * Holds the controllers from every start call in the current test, in start order;
     * destroyScreens walks this list.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    /** A fresh smbtest folder in the share: media files, other files and folders. */
    @Before
    public void makeFolder() throws Exception {
        makeTestFolder();
    }

    /**
     * Deletes and rebuilds smbtest. a.mp4 holds DATA so the MediaServer range checks can compare
     * bytes, and the other files get 100 zero bytes. notes.txt, the hid$ folder and System Volume
     * Information never appear in the default listings the tests expect; hid$ appears only with
     * SHOWHIDDEN set.
     */
    static void makeTestFolder() throws Exception {
        File dir = folder("smbtest");
        write(new File(dir, "a.mp4"), DATA);
        for (String name : new String[]{"B.MKV", "c.wav", "d.mp3", "notes.txt", "Clips/in.mp4"}) {
            // Creates Clips before writing Clips/in.mp4. For the flat names, mkdirs just finds
            // smbtest already there.
            new File(dir, name).getParentFile().mkdirs();
            write(new File(dir, name), new byte[100]);
        }
        new File(dir, "hid$").mkdir();
        new File(dir, "System Volume Information").mkdir();
    }

    /** Destroying the browsers stops their MediaServer and screen saver timers. */
    @After
    public void destroyScreens() {
        for (ActivityController<?> c : opened) c.destroy();
    }

    /**
     * Clears any earlier run's folder of the same name, so each test starts from an empty
     * directory.
     */
    static File folder(String name) {
        File dir = new File(SHARE, name);
        delete(dir);
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes depth first, because File.delete cannot remove a folder that still has entries. For
     * a plain file, listFiles gives null and only the file itself is deleted.
     */
    static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }

    static void write(File f, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** An MP4 holding only a movie header that gives its length (what the libVLC stand-in reads). */
    static void mp4(File f, int ms) throws Exception {
        // The buffer is 24 + 116 + 16 = 156 bytes. That is an ftyp box of 24, a moov box of 116
        // wrapping a 108-byte mvhd, and an mdat box of 16, and each box's first int is its own
        // size. The mvhd writes a timescale of 1000 followed by ms, so the duration is in
        // milliseconds.
        ByteBuffer b = ByteBuffer.allocate(24 + 116 + 16);
        b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(ms).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(m);
        b.put(new byte[24]).putInt(2);
        b.putInt(16).put("mdat".getBytes()).put(new byte[8]);
        write(f, b.array());
    }

    <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        return start(opened, type, intent);
    }

    /**
     * Builds the activity through its full setup lifecycle, registers it for destruction, then
     * waits for its worker threads before returning it.
     */
    static <T extends Activity> T start(List<ActivityController<?>> opened, Class<T> type, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    /**
     * Lets the screens' worker threads finish, running what they post to the main looper. A thread
     * just started (a plain "Thread-N" with no stack yet) counts as working.
     */
    static void settle() throws Exception {
        // Gives up with a failure after 30 seconds rather than hanging the build.
        long end = System.currentTimeMillis() + 30000;
        // Returns only after three passes in a row with no busy thread, about 60 ms of quiet. A
        // single idle check could fall between one worker finishing and the next starting.
        for (int quiet = 0; quiet < 3; ) {
            if (System.currentTimeMillis() > end) fail("the screen's worker threads did not finish");
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                busy |= e.getKey().getName().startsWith("Thread-") && e.getValue().length == 0;
                for (StackTraceElement f : e.getValue()) {
                    // The test thread itself is excluded, because its own stack always holds
                    // ixmeno test frames.
                    busy |= e.getKey() != Thread.currentThread() && f.getClassName().startsWith("ixmeno.");
                }
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        // Runs whatever the last worker posted after the final quiet check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names the rows show (itemName for the classes.* adapters, label2 for the old one). */
    static List<String> names(ListView list) {
        // Each row is built fresh from the adapter, not taken from the visible children, so rows
        // off screen are included too. A null adapter gives an empty list.
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label2 = row.findViewById(R.id.label2);
            // With the old adapter's layout, the shown name is itemName's text followed by
            // label2's. Rows without label2 add nothing.
            names.add(((TextView) row.findViewById(R.id.itemName)).getText() + (label2 == null ? "" : label2.getText().toString()));
        }
        return names;
    }

    static View row(ListView list, String name) {
        int i = names(list).indexOf(name);
        // Fails with the current names in the message when the row is missing, instead of passing
        // a negative position on.
        assertTrue(name + " in " + names(list), i >= 0);
        return list.getAdapter().getView(i, null, list);
    }

    static void click(ListView list, String name) throws Exception {
        int pos = names(list).indexOf(name);
        // The position and id come from the adapter index of the name, matching how a real tap
        // reports them.
        list.performItemClick(row(list, name), pos, list.getItemIdAtPosition(pos));
        settle();
    }

    static void longClick(ListView list, String name) throws Exception {
        int pos = names(list).indexOf(name);
        // Calls the long-click listener directly, so the list must have one set; otherwise this
        // throws.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, name), pos, list.getItemIdAtPosition(pos));
        settle();
    }

    /** The last screen started (by any activity), after dropping the earlier ones. */
    static IntentForResult started(Activity a) {
        // Keeps the first entry returned and then empties the queue, so the next call to started
        // sees only intents launched after this point.
        IntentForResult last = shadowOf(a).getNextStartedActivityForResult();
        while (shadowOf(a).getNextStartedActivityForResult() != null) { }
        return last;
    }

    static void assertPlays(IntentForResult played, Class<?> player, String url) {
        assertEquals(player.getName(), played.intent.getComponent().getClassName());
        assertEquals(url, played.intent.getStringExtra("VURI"));
        // VTITLE must be the text after the last slash. For TEST_DIR + "B.MKV" that is "B.MKV".
        assertEquals(url.substring(url.lastIndexOf('/') + 1), played.intent.getStringExtra("VTITLE"));
        assertEquals("SmbFiles", played.intent.getStringExtra("VMODE"));
        assertEquals(180414, played.requestCode);
    }

    /**
     * Starts the browser directly in smbtest, skipping the home screen and the server and share
     * levels.
     */
    static Intent openTestDir() {
        return new Intent(RuntimeEnvironment.getApplication(), MediaSelectorSmb.class).putExtra("DIR", TEST_DIR);
    }

    @Test
    public void browsesTheServerFromTheHomeScreenAndPlays() throws Exception {
        MainActivityTest.set("SMBHOST", "127.0.0.2");
        // The home screen's server button yields the intent that opens the browser at the
        // configured host's root, where shares are listed.
        MediaSelectorSmb smb = start(MediaSelectorSmb.class, MainActivityTest.click(MainActivityTest.home(), R.id.serverButton));
        ListView list = smb.getListView();
        assertTrue(names(list).contains("share"));
        click(list, "share");
        click(list, "smbtest");
        assertEquals("share\\smbtest", smb.txtPath.getText().toString());
        // Folders are mixed in with files, and the order ignores case: B.MKV sorts before c.wav
        // and Clips before d.mp3.
        assertEquals(Arrays.asList("a.mp4", "B.MKV", "c.wav", "Clips", "d.mp3"), names(list));

        click(list, "B.MKV");
        assertPlays(started(smb), VideoPlay.class, TEST_DIR + "B.MKV");
        click(list, "c.wav");
        Intent audio = started(smb).intent;
        assertEquals(AudioPlaySvc.class.getName(), audio.getComponent().getClassName());
        // c.wav is the third listed entry, so the audio service starts at playlist index 2.
        assertEquals(2, audio.getIntExtra("PLPOS", -1));
        // Each playlist entry is the name, the URL and a third field (here "null"), joined by
        // SPLITTAG.
        assertEquals("c.wavSPLITTAG" + TEST_DIR + "c.wavSPLITTAGnull", audio.getStringArrayExtra("PLIST")[2]);

        smb.onBackPressed();
        settle();
        assertEquals("smb://127.0.0.2/share/", smb.currentDirectory);
        // Going back re-selects the folder that was just left.
        assertEquals(names(list).indexOf("smbtest"), list.getSelectedItemPosition());
        smb.onBackPressed();
        settle();
        assertEquals("smb://127.0.0.2/", smb.currentDirectory);
        smb.onBackPressed();
        // Back at the server root, with nothing above it, the screen closes.
        assertTrue(smb.isFinishing());
    }

    @Test
    public void listsMediaFilesAndFoldersAndHiddenFoldersOnlyWithTheSetting() throws Exception {
        MainActivityTest.set("SHOWHIDDEN", true);
        MediaSelectorSmb smb = start(MediaSelectorSmb.class, openTestDir());
        // With SHOWHIDDEN set, hid$ joins the list, but System Volume Information and notes.txt
        // still do not.
        assertEquals(Arrays.asList("a.mp4", "B.MKV", "c.wav", "Clips", "d.mp3", "hid$"), names(smb.getListView()));

        // A row reused for a.mp4 (a cached frame) while B.MKV's slower lookup still runs shows a.mp4's frame.
        Files.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), smb.getCacheDir() + "/" + Uncategorised.md5(TEST_DIR + "a.mp4"));
        // Uses an existing child as the convert view so that both getView calls rebind the same
        // row. a.mp4's frame is served from cache, while B.MKV's lookup is still running when the
        // row is rebound.
        View row = smb.getListView().getChildAt(1);
        smb.getListView().getAdapter().getView(1, row, smb.getListView());
        smb.getListView().getAdapter().getView(0, row, smb.getListView());
        settle();
        Drawable shown = ((ImageView) row.findViewById(R.id.logo)).getDrawable();
        // The shown drawable differs from both items' list icons, so it is the cached frame for
        // a.mp4. It is not B.MKV's result arriving late.
        assertTrue(shown != smb.listItems[0].icon && shown != smb.listItems[1].icon);
        click(smb.getListView(), "Clips");
        assertEquals(Arrays.asList("in.mp4"), names(smb.getListView()));
    }

    @Test
    public void playerResultsPlayTheNeighbouringFile() throws Exception {
        // ATVAUD makes audio files open in the AudioPlay activity for a result, rather than in the
        // service.
        MainActivityTest.set("ATVAUD", true);
        MediaSelectorSmb smb = start(MediaSelectorSmb.class, openTestDir());
        click(smb.getListView(), "c.wav");
        IntentForResult played = started(smb);
        assertPlays(played, AudioPlay.class, TEST_DIR + "c.wav");

        // Traced from c.wav: 2643 goes to the next file, d.mp3. A second 2643 starts nothing,
        // because d.mp3 is last. 3462 goes to the previous file, c.wav, then to B.MKV, skipping
        // the Clips folder. RESULT_OK after B.MKV plays the next file, c.wav. RESULT_CANCELED
        // stops.
        int[] results = {2643, 2643, 3462, 3462, Activity.RESULT_OK, Activity.RESULT_CANCELED};
        String[] next = {"d.mp3", null, "c.wav", "B.MKV", "c.wav", null};
        for (int i = 0; i < results.length; i++) {
            shadowOf(smb).receiveResult(played.intent, results[i], null);
            settle();
            IntentForResult now = started(smb);
            if (next[i] == null) {
                assertNull("after result " + i, now);
            } else {
                assertPlays(now, next[i].endsWith(".wav") || next[i].endsWith(".mp3") ? AudioPlay.class : VideoPlay.class, TEST_DIR + next[i]);
                // Later results are delivered against the intent of the file that is now playing.
                played = now;
            }
        }
        // With AUTOPLAY off, a finished file no longer moves on to its neighbour.
        MainActivityTest.set("AUTOPLAY", false);
        shadowOf(smb).receiveResult(played.intent, Activity.RESULT_OK, null);
        settle();
        assertNull(started(smb));
    }

    @Test
    public void aWrongPasswordShowsTheToastAndOpensSettings() throws Exception {
        MainActivityTest.set("SMBHOST", "127.0.0.2");
        MainActivityTest.set("SMBUSER", "dguser");
        MainActivityTest.set("SMBPASS", "wrong");
        MediaSelectorSmb smb = start(MediaSelectorSmb.class, MainActivityTest.click(MainActivityTest.home(), R.id.serverButton));
        // The failed login is reported, the settings screen is opened and the browser closes.
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertEquals(SettingsActivity.class.getName(), started(smb).intent.getComponent().getClassName());
        assertTrue(smb.isFinishing());
    }

    @Test
    public void anAudioResumeLeavesTheListUsableAndAnUnreachableServerIsReported() throws Exception {
        // MNAME and MTIME carry a resume point for c.wav. Tapping another file must still work
        // normally.
        MediaSelectorSmb smb = start(MediaSelectorSmb.class, openTestDir().putExtra("MNAME", "c.wav").putExtra("MTIME", "5000"));
        click(smb.getListView(), "B.MKV");
        assertPlays(started(smb), VideoPlay.class, TEST_DIR + "B.MKV");

        View row = row(smb.getListView(), "a.mp4");
        ((TextView) row.findViewById(R.id.itemUrl)).setText("smb://127.0.0.3/share/a.mp4"); // the server has gone
        smb.getListView().performItemClick(row, 0, 0);
        settle();
        // The progress dialog must be closed on failure too, or the screen would stay blocked.
        assertFalse(smb.progress.isShowing());
        assertEquals("Error reading server directory.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Starting the browser directly at the unreachable host reports the same error and closes
        // the screen.
        assertTrue(start(MediaSelectorSmb.class, openTestDir().putExtra("DIR", TEST_DIR.replace(".2/", ".3/"))).isFinishing());
        assertEquals("Error reading server directory.", ShadowToast.getTextOfLatestToast());
    }

    /** The browser's MediaServer (127.0.0.1:8098) serves share files, with byte ranges, until it closes. */
    @Test
    public void mediaServerServesRangesOfShareFiles() throws Exception {
        start(MediaSelectorSmb.class, openTestDir());
        String file = "/" + TEST_DIR + "a.mp4";
        assertArrayEquals(DATA, get(file, null, "200 OK", null));
        // An inclusive range of 100 to 199 gives 100 bytes, and the Content-Range reports the
        // total of 1000.
        assertArrayEquals(Arrays.copyOfRange(DATA, 100, 200), get(file, "bytes=100-199", "206 Partial Content", "bytes 100-199/1000"));
        // A suffix range of -10 means the last 10 bytes, which are 990 to 999.
        assertArrayEquals(Arrays.copyOfRange(DATA, 990, 1000), get(file, "bytes=-10", "206 Partial Content", "bytes 990-999/1000"));
        get(file, "bytes=1000-", "416 Requested Range Not Satisfiable", "bytes */1000");
        get("/" + TEST_DIR + "none.mp4", null, "404 Not Found", null);

        // Destroys the screens here, then empties opened so that @After does not destroy them a
        // second time.
        destroyScreens();
        opened.clear();
        try {
            new Socket("127.0.0.1", 8098).close();
            fail("MediaServer still listening after the browser closed");
        } catch (ConnectException expected) {
        }
    }

    /** One request on a plain socket (java.net.URL's http handler is jcifs's once SMB URLs are registered). */
    static byte[] get(String path, String range, String status, String contentRange) throws Exception {
        // Sends a raw request with Connection: close and reads until the server ends the stream,
        // so the whole response is in hand before parsing.
        try (Socket s = new Socket("127.0.0.1", 8098)) {
            OutputStream out = s.getOutputStream();
            // Spaces are escaped because a raw space would end the request path early.
            out.write(("GET " + path.replace(" ", "%20") + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n"
                    + (range == null ? "" : "Range: " + range + "\r\n") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = s.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) all.write(buffer, 0, n);
            String text = new String(all.toByteArray(), StandardCharsets.ISO_8859_1);
            // The head ends at the first blank line, and the body is everything after it. The head
            // is lowercased so header case does not matter.
            int bodyAt = text.indexOf("\r\n\r\n") + 4;
            String head = text.substring(0, bodyAt).toLowerCase();
            assertTrue(head, head.startsWith("http/1.1 " + status.toLowerCase()));
            if (contentRange != null) assertTrue(head, head.contains("content-range: " + contentRange));
            return Arrays.copyOfRange(all.toByteArray(), bodyAt, all.size());
        }
    }
}
