package ixmeno.dgmedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;
import ixmeno.classes.MediaControl;

/** The players' tests' tiny media files, loopback server, waits and view look-ups. */
class Players {

    /**
     * Result codes a player returns to ask for the next or previous file.
     */
    static final int PLAY_NEXT = 2643;
    static final int PLAY_PREV = 3462;

    /**
     * The folder is not cleared, so files from earlier calls stay.
     */
    static File dir(String name) {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** An MP4 holding only its movie header: a length, no tracks. */
    static File mp4(File file, int ms) throws IOException {
        // ints(100, ...) zero-fills the 100-byte body after the five values, giving a 108-byte
        // mvhd. A timescale of 1000 puts the duration in milliseconds.
        write(file, box("moov", box("mvhd", ints(100, 0, 0, 0, 1000, ms))));
        return file;
    }

    /** An .m4a: the header of one AAC track (mono, 8 kHz) and a few bytes of data. */
    static byte[] m4a(int ms) throws IOException {
        byte[] esds = {3, 25, 0, 1, 0, 4, 17, 0x40, 0x15, 0, 0, 0, 0, 0, (byte) 0xfa, 0, 0, 0, (byte) 0xfa, 0, 5, 2, 0x15, (byte) 0x88, 6, 1, 2};
        // 1 << 16 | 16 is one channel with 16-bit samples, and 8000 << 16 is the 8 kHz rate in
        // 16.16 fixed point.
        byte[] stsd = box("stsd", ints(8, 0, 1), box("mp4a", ints(28, 0, 1, 0, 0, 1 << 16 | 16, 0, 8000 << 16), box("esds", ints(4), esds)));
        // The track's timescale is 8000, so ms * 8 units equals ms milliseconds: 2000 ms is 16000.
        byte[] trak = box("trak", box("mdia", box("mdhd", ints(24, 0, 0, 0, 8000, ms * 8)), box("minf", box("smhd", ints(8)), box("stbl", stsd))));
        return join(box("ftyp", "M4A ".getBytes(StandardCharsets.ISO_8859_1), ints(4)),
                box("moov", box("mvhd", ints(100, 0, 0, 0, 1000, ms)), trak), box("mdat", new byte[8]));
    }

    /** A silent MP3 (8 kbit/s, 16 kHz mono, 36 ms frames) with an ID3 tag and a red cover. */
    static File mp3(File file, int ms, String artist, String title, String album, String year) throws Exception {
        // copyOf zero-pads the four header bytes to the 36-byte frame.
        byte[] frame = Arrays.copyOf(new byte[] {(byte) 0xff, (byte) 0xf3, 0x18, (byte) 0xc0}, 36);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only whole frames are written, so 1000 ms gives 27 frames, or 972 ms.
        for (int i = 0; i < ms / 36; i++) { out.write(frame); }
        write(file, out.toByteArray());
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.YEAR, year);
        Artwork cover = ArtworkFactory.getNew();
        cover.setBinaryData(png(Color.RED));
        cover.setMimeType("image/png");
        tag.setField(cover);
        audio.commit();
        return file;
    }

    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour of the picture an image view shows, 0 for none. */
    static int shown(ImageView view) {
        Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        // Reads the centre pixel, so a transparent picture also reads as 0.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** A loopback HTTP server giving the files put into it; "/live" is sent with no length, as a live stream. */
    static class Server extends NanoHTTPD {
        final Map<String, byte[]> files = new HashMap<>();

        Server() throws IOException {
            // Port 0 takes any free port, and url() reads the one given.
            super("127.0.0.1", 0);
            start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + getListeningPort() + path;
        }

        @Override
        public Response serve(IHTTPSession session) {
            byte[] body = files.get(session.getUri());
            if (body == null) { return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such file"); }
            // /live must also be in files, or it gets the 404.
            if (session.getUri().equals("/live")) { return newChunkedResponse(Response.Status.OK, "audio/mpeg", new ByteArrayInputStream(body)); }
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(body), body.length);
        }
    }

    /** Opens a folder in the local browser, as its folder rows do, and taps a file's row. */
    static Intent tapLocal(File folder, String name) {
        ActivityController<MediaSelectorLocal> browser = Robolectric.buildActivity(MediaSelectorLocal.class,
                new Intent().putExtra("DIR", folder.getPath())).setup();
        // listMax > 0 marks the list as loaded, so an empty folder times out.
        return tap(browser, () -> browser.get().listMax > 0, name);
    }

    /** Taps the row showing name once the list has loaded, closes the browser and gives the intent it started. */
    static Intent tap(ActivityController<? extends ListActivity> browser, BooleanSupplier loaded, String name) {
        ListView list = browser.get().getListView();
        waitFor(() -> loaded.getAsBoolean() && list.getAdapter() != null);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every row whose texts contain name is clicked, not just the first.
            if (texts(row).contains(name)) { list.performItemClick(row, i, i); }
        }
        // Null when no click started a screen.
        Intent started = shadowOf(browser.get()).getNextStartedActivity();
        // The browser is closed before returning, so its work does not outlive the tap.
        browser.pause().stop().destroy();
        return started;
    }

    /** The paths of the files this process has open. */
    static List<String> openFiles() {
        List<String> open = new ArrayList<>();
        // Linux's /proc/self/fd holds one link per open descriptor.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open.add(java.nio.file.Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException closed) {
            }
        }
        return open;
    }

    /** Polls, letting the main looper run, until the worker threads have posted their work. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before checking, so work already posted counts.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) { return; }
            if (System.currentTimeMillis() > end) { throw new AssertionError("timed out"); }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the paused main looper's clock, which the libVLC stand-in's clock follows. */
    static void run(long ms) {
        // Tasks that fall due within the time run on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The newest controller on the anchor (the list player leaves emptied ones behind). */
    static MediaControl controller(Activity activity, int anchor) {
        List<MediaControl> controllers = views(activity.findViewById(anchor), MediaControl.class);
        // Throws when the anchor holds no controller.
        return controllers.get(controllers.size() - 1);
    }

    /** The texts of the shown text views under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) { return texts; }
        if (view instanceof TextView) { texts.add(((TextView) view).getText().toString()); }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The views of a type under a view, in layout order. */
    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> views = new ArrayList<>();
        if (type.isInstance(view)) { views.add(type.cast(view)); }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return views;
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = join(parts);
        // The size field also counts the 8-byte header.
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(type.getBytes(StandardCharsets.ISO_8859_1)).put(body).array();
    }

    private static byte[] ints(int size, int... values) {
        // Values fill from the start and the rest stays zero. More than size / 4 values overflows
        // the buffer.
        ByteBuffer buffer = ByteBuffer.allocate(size);
        for (int value : values) { buffer.putInt(value); }
        return buffer.array();
    }

    private static byte[] join(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) { out.write(part); }
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(data); }
    }
}
