package ixmeno.dgmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ixmeno.constants.Globals;
import ixmeno.functions.Settings;

/** The local browser, from the home button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaSelectorLocalTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The system's part: the external storage documents provider answers a document's id. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
            c.addRow(new Object[]{DocumentsContract.getDocumentId(uri)});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy(); // stops their timers
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // lets the list lay out, too
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(ListActivity a, int pos, int id) {
        ListView lv = a.getListView();
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    static List<String> names(ListActivity a) {
        List<String> n = new ArrayList<>();
        for (int i = 0; i < a.getListView().getAdapter().getCount(); i++) n.add(text(a, i, R.id.itemName));
        return n;
    }

    /** Clicks the row shown with this name, as a tap does. */
    static void click(ListActivity a, String name) {
        ListView lv = a.getListView();
        int pos = names(a).indexOf(name);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
    }

    /** The screen started last, or null; older starts are dropped (Robolectric keeps them newest first). */
    static ShadowActivity.IntentForResult next(Activity a) {
        ShadowActivity.IntentForResult n = shadowOf(a).getNextStartedActivityForResult();
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        while (shadowOf(a).getNextStartedActivity() != null) ;
        return n;
    }

    /** The player started last, for the result the browser waits for. */
    static Intent played(Activity a) {
        ShadowActivity.IntentForResult n = next(a);
        assertEquals(180414, n.requestCode);
        return n.intent;
    }

    private MediaSelectorLocal open(Intent i) {
        ActivityController<MediaSelectorLocal> c = Robolectric.buildActivity(MediaSelectorLocal.class, i).setup();
        opened.add(c);
        MediaSelectorLocal a = c.get();
        if (!a.isFinishing()) waitFor(() -> !a.progress.isShowing());
        return a;
    }

    private File media(String... names) throws Exception {
        File dir = tmp.newFolder("Media");
        for (String n : names) {
            if (n.endsWith("/")) new File(dir, n).mkdir(); else new File(dir, n).createNewFile();
        }
        return dir;
    }

    @Test
    public void tvHomeOpensTheRootsAndAFolderPlaysItsNeighbours() throws Exception {
        File dir = media("b.mkv", "A/", "c.mp4", "notes.txt", "d.MP3");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        MainActivity home = MainActivityTest.home();
        home.findViewById(R.id.localButton).performClick();
        Intent in = next(home).intent;
        assertEquals(MediaSelectorLocal.class.getName(), in.getComponent().getClassName());
        assertEquals("", in.getStringExtra("DIR"));

        // From the storage roots, walk down to the folder the way a user taps through it.
        MediaSelectorLocal a = open(in);
        String path = "/";
        click(a, "/");
        for (String part : dir.getAbsolutePath().substring(1).split("/")) {
            in = next(a).intent;
            assertEquals(path, in.getStringExtra("DIR"));
            a = open(in);
            click(a, part);
            path = new File(path, part).getPath();
        }
        a = open(next(a).intent);
        assertEquals(dir.getPath(), ((TextView) a.findViewById(R.id.txtPath)).getText().toString());
        assertEquals(List.of("A", "b.mkv", "c.mp4", "d.MP3"), names(a));

        click(a, "b.mkv");
        Intent video = played(a);
        assertEquals(VideoPlay.class.getName(), video.getComponent().getClassName());
        assertEquals("file://" + dir + "/b.mkv", video.getStringExtra("VURI"));
        assertEquals("b.mkv", video.getStringExtra("VTITLE"));
        assertEquals("LocalFiles", video.getStringExtra("VMODE"));

        // The player's next, previous and end of playback move along the list, past folders.
        shadowOf(a).receiveResult(video, 2643, null);
        assertEquals("file://" + dir + "/c.mp4", played(a).getStringExtra("VURI"));
        shadowOf(a).receiveResult(video, 3462, null);
        assertEquals("file://" + dir + "/b.mkv", played(a).getStringExtra("VURI"));
        shadowOf(a).receiveResult(video, 3462, null);
        assertEquals(null, next(a)); // only a folder before it
        shadowOf(a).receiveResult(video, Activity.RESULT_OK, null);
        assertEquals("file://" + dir + "/c.mp4", played(a).getStringExtra("VURI"));
        MainActivityTest.set("AUTOPLAY", false);
        shadowOf(a).receiveResult(video, Activity.RESULT_OK, null);
        assertEquals(null, next(a));

        click(a, "d.MP3"); // on a TV, audio goes to the full-screen player
        Intent audio = played(a);
        assertEquals(AudioPlay.class.getName(), audio.getComponent().getClassName());
        assertEquals("file://" + dir + "/d.MP3", audio.getStringExtra("VURI"));

        click(a, "A");
        assertEquals(dir + "/A", next(a).intent.getStringExtra("DIR"));

        // Typed to filter, a row still plays its own neighbours.
        a.getListView().setFilterText("c.");
        MediaSelectorLocal filtered = a;
        waitFor(() -> names(filtered).size() == 1);
        click(a, "c.mp4");
        assertEquals("file://" + dir + "/c.mp4", played(a).getStringExtra("VURI"));
        shadowOf(a).receiveResult(video, 3462, null);
        assertEquals("file://" + dir + "/b.mkv", played(a).getStringExtra("VURI"));
    }

    @Test
    public void pickedTreeIsMappedToAPathAndAnUnreadableFolderCloses() {
        Robolectric.setupContentProvider(Documents.class, "com.android.externalstorage.documents");
        MainActivity home = MainActivityTest.home();
        String[] picked = {"primary%3AMusic", "/storage/emulated/0/Music", "1234-ABCD%3AFilms", "/storage/1234-ABCD/Films"};
        for (int k = 0; k < picked.length; k += 2) {
            home.findViewById(R.id.localButton).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
            assertEquals(49, picker.requestCode);
            Intent answer = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/" + picked[k]))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, answer);
            Intent local = shadowOf(home).getNextStartedActivity();
            assertEquals(MediaSelectorLocal.class.getName(), local.getComponent().getClassName());
            assertEquals(picked[k + 1], local.getStringExtra("DIR"));
            assertEquals(answer.getData() + "/document/" + picked[k], Settings.GetSetting(home, "SAFPATH", ""));

            // No such folder here: the toast, and the screen closes.
            MediaSelectorLocal a = open(local);
            assertEquals("Error reading directory.", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void filterKeepsFoldersAndMediaAndAudioGoesToTheServiceOnAPhone() throws Exception {
        File dir = media(".hidden/", "System Volume Information/", "Sub/", "clip.TS", "song.flac",
                "cover.jpg", "readme", "z.webm");
        Intent in = new Intent().putExtra("DIR", dir.getPath());
        MediaSelectorLocal a = open(in);
        assertEquals(List.of("clip.TS", "song.flac", "Sub", "z.webm"), names(a));

        click(a, "song.flac");
        Intent svc = next(a).intent;
        assertEquals(AudioPlaySvc.class.getName(), svc.getComponent().getClassName());
        assertEquals(1, svc.getIntExtra("PLPOS", -1));
        assertEquals("song.flac" + Globals.SPLTAG + "file://" + dir + "/song.flac"
                + Globals.SPLTAG + "null", svc.getStringArrayExtra("PLIST")[1]);

        MainActivityTest.set("SHOWHIDDEN", true);
        MainActivityTest.set("ATVAUD", true);
        a = open(in);
        assertEquals(List.of(".hidden", "clip.TS", "song.flac", "Sub", "z.webm"), names(a));
        click(a, "song.flac");
        assertEquals(AudioPlay.class.getName(), played(a).getComponent().getClassName());
    }
}
