package ixmeno.dgmedia;

import static ixmeno.dgmedia.MediaSelectorLocalTest.click;
import static ixmeno.dgmedia.MediaSelectorLocalTest.names;
import static ixmeno.dgmedia.MediaSelectorLocalTest.next;
import static ixmeno.dgmedia.MediaSelectorLocalTest.played;
import static ixmeno.dgmedia.MediaSelectorLocalTest.text;
import static ixmeno.dgmedia.MediaSelectorLocalTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ixmeno.constants.Globals;
import ixmeno.functions.Settings;
import ixmeno.functions.Uncategorised;

/** The IPTV playlist, from an http URL served on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaSelectorPlistTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/list.m3u", "audio/x-mpegurl", playlist().getBytes());
        serve("/logo.png", "image/png", png.toByteArray());
        serve("/radio", "audio/mpeg", new byte[4096]);
        serve("/tv.ts", "video/mp2t", new byte[4096]);
        serve("/page", "text/html", "<html></html>".getBytes());
        server.start();
    }

    private void serve(String path, String type, byte[] body) {
        server.createContext(path, x -> {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(200, body.length);
            try (OutputStream o = x.getResponseBody()) { o.write(body); } catch (Exception e) { /* client left */ }
        });
    }

    /** The name follows the first comma outside quotes, the URL is the next line that is no directive; the second entry has CRLF ends. */
    private String playlist() {
        return "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"r1\" tvg-logo=\"" + base + "/logo.png\" group-title=\"Radio, Talk\",Radio, One\n"
                + base + "/radio\n"
                + "#EXTINF:-1 tvg-logo=\"abc\",ABC\r\n#EXTVLCOPT:http-user-agent=DG\r\n" + base + "/tv.ts\r\n"
                + "#EXTINF:-1,Plain\n" + base + "/missing\n";
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        server.stop(0);
    }

    private MediaSelectorPlist open(Intent i) {
        ActivityController<MediaSelectorPlist> c = Robolectric.buildActivity(MediaSelectorPlist.class, i).setup();
        opened.add(c);
        MediaSelectorPlist a = c.get();
        waitFor(() -> !a.progress.isShowing() || a.isFinishing());
        return a;
    }

    private MediaSelectorPlist fromHome(String plist) {
        MainActivityTest.set("PLISTURL", plist);
        MainActivity home = MainActivityTest.home();
        home.findViewById(R.id.plistButton).performClick();
        return open(next(home).intent);
    }

    private static Intent started(MediaSelectorPlist a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return next(a).intent;
    }

    @Test
    public void homeListsTheServersPlaysOneAndThePlayerMovesAlong() {
        MediaSelectorPlist a = fromHome(base.replace("http", "Http") + "/list.m3u"); // as a phone keyboard types it
        assertEquals("IPTV: 3 servers", ((TextView) a.findViewById(R.id.txtPath)).getText().toString());
        assertEquals(List.of("Radio, One", "ABC", "Plain"), names(a));

        click(a, "ABC");
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null); // asked on a worker thread
        Intent video = played(a);
        assertEquals(VideoPlay.class.getName(), video.getComponent().getClassName());
        assertEquals(base + "/tv.ts", video.getStringExtra("VURI"));
        assertEquals("ABC", video.getStringExtra("VTITLE"));
        assertEquals("abc", video.getStringExtra("LURI"));
        assertEquals("PlayList", video.getStringExtra("VMODE"));

        // next and previous in the player play the neighbouring entry
        shadowOf(a).receiveResult(video, 2643, null);
        assertEquals(base + "/missing", started(a).getStringExtra("VURI"));
        shadowOf(a).receiveResult(video, 3462, null);
        assertEquals(base + "/tv.ts", started(a).getStringExtra("VURI"));
        shadowOf(a).receiveResult(video, 3462, null);
        Intent audio = started(a); // an audio stream on a phone goes to the background player
        assertEquals(AudioPlaySvc.class.getName(), audio.getComponent().getClassName());
        assertEquals(0, audio.getIntExtra("PLPOS", -1));
        assertEquals("Radio, One" + Globals.SPLTAG + base + "/radio" + Globals.SPLTAG + base + "/logo.png",
                audio.getStringArrayExtra("PLIST")[0]);
    }

    @Test
    public void entriesKeepTheirUrlAndLogoAndTheContentTypeChoosesThePlayer() throws Exception {
        MainActivityTest.set("ATVAUD", true);
        MediaSelectorPlist a = open(new Intent().putExtra("PLURL", playlist()));
        assertEquals(List.of(base + "/radio", base + "/tv.ts", base + "/missing"),
                List.of(text(a, 0, R.id.itemUrl), text(a, 1, R.id.itemUrl), text(a, 2, R.id.itemUrl)));
        assertEquals("null", text(a, 2, R.id.itemTag));

        // An http logo is downloaded once and cached; a plain name is a drawable; none keeps the list icon.
        ListView lv = a.getListView();
        waitFor(() -> lv.getChildCount() == 3);
        ImageView[] logo = new ImageView[3];
        for (int i = 0; i < 3; i++) logo[i] = lv.getChildAt(i).findViewById(R.id.logo);
        File cached = new File(a.getCacheDir(), Uncategorised.md5(base + "/logo.png"));
        waitFor(() -> cached.exists() && logo[0].getDrawable() instanceof BitmapDrawable
                && bitmap(logo[0]).getWidth() == 128 && logo[1].getDrawable() != null);
        assertEquals(Color.RED, ((BitmapDrawable) logo[0].getDrawable()).getBitmap().getPixel(64, 64));
        assertTrue(bitmap(logo[1]).sameAs(((BitmapDrawable) a.getDrawable(R.drawable.abc)).getBitmap()));
        assertTrue(bitmap(logo[2]).sameAs(((BitmapDrawable) a.getDrawable(R.drawable.plitem)).getBitmap()));

        click(a, "Radio, One");
        Intent audio = started(a);
        assertEquals(AudioPlay.class.getName(), audio.getComponent().getClassName());
        assertEquals(base + "/radio", audio.getStringExtra("VURI"));
        assertEquals("PlayList", audio.getStringExtra("VMODE"));
        click(a, "Plain"); // no Content-Type to be had (404): the video player
        assertEquals(VideoPlay.class.getName(), started(a).getComponent().getClassName());
    }

    private static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void longPressSavesTheListIntoThePickedFolder() throws Exception {
        File dir = tmp.newFolder("lists");
        MainActivityTest.set("PLDIR", dir.getPath());
        MediaSelectorPlist a = open(new Intent().putExtra("PLURL", playlist()));
        ListView lv = a.getListView();
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 0);

        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dir.getPath(), shadowOf(picker).getTitle().toString());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dir.list().length == 1 && "Playlist Saved".equals(ShadowToast.getTextOfLatestToast()));
        File saved = dir.listFiles()[0];
        assertTrue(saved.getName(), saved.getName().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d-\\d\\d\\.m3u8"));
        assertEquals("#EXTM3U\n"
                + "#EXTINF:-1 ext-id=\"0\" tvg-logo=\"" + base + "/logo.png\",Radio, One\n" + base + "/radio\n\n"
                + "#EXTINF:-1 ext-id=\"1\" tvg-logo=\"abc\",ABC\n" + base + "/tv.ts\n\n"
                + "#EXTINF:-1 ext-id=\"2\",Plain\n" + base + "/missing\n\n",
                new String(Files.readAllBytes(saved.toPath())));
        assertEquals(dir.getPath(), Settings.GetSetting(a, "PLDIR", ""));
    }

    @Test
    public void anUnreachableUrlGivesTheToastAndCloses() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        MediaSelectorPlist a = fromHome("http://127.0.0.1:" + port + "/list.m3u");
        assertTrue(a.isFinishing());
        assertEquals("Failed to connect playlist url", ShadowToast.getTextOfLatestToast());
        a = fromHome(base + "/page"); // no playlist there
        assertTrue(a.isFinishing());
        assertEquals("No playlist items found", ShadowToast.getTextOfLatestToast());
    }
}
