// Stand-in for libVLC's Media (the real library is a native renderer that can't run here): it
// opens its source when the player asks (a file path or file:// URI, smb:// through jcifs, an
// http(s) URL) and reads the length, and for audio files the tags, from the media's own header:
// jaudiotagger for audio files, isoparser's movie header for mp4/m4v/mov. Anything else, and a
// live stream, has length 0 (unknown). Nothing is decoded.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.SupportedFileFormat;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.videolan.libvlc.interfaces.IMedia;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jcifs.smb.SmbFile;

public class Media implements IMedia {

    private final LibVLC libVLC;
    private final Uri uri;
    private final Map<Integer, String> meta = new HashMap<>();
    private EventListener eventListener;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        // Nothing is decoded here, so there is no decoder to choose.
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    // The player that was given this media keeps it, so the listener stays attached.
    public void release() {
    }

    /**
     * Only Artist, Album and Date are ever set here, from audio tags; libVLC also fills others,
     * such as NowPlaying from a stream.
     */
    @Override
    public synchronized String getMeta(int id) {
        return meta.get(id);
    }

    // Tells the listener, on the main looper, that the tags read by open() are there.
    void dispatchMetaChanged() {
        final EventListener listener = eventListener;
        if (listener == null || !hasMeta()) { return; }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(new Event(Event.MetaChanged));
            }
        });
    }

    // Opens the source (not on the main thread) and returns its length in ms, 0 when unknown.
    // Throws when the source can't be opened.
    long open() throws IOException {
        String location = uri.toString();
        String scheme = uri.getScheme();
        String ext = extension(uri.getPath());
        if (scheme == null || scheme.equals("file")) {
            File file = new File(scheme == null ? location : uri.getPath());
            if (!file.isFile() || !file.canRead()) { throw new FileNotFoundException(file.getPath()); }
            if (!isMovie(ext) && isAudio(ext)) { return readAudio(file); }
            try (InputStream in = new FileInputStream(file)) {
                return readLength(in, ext);
            }
        } else if (scheme.equals("smb")) {
            SmbFile file = new SmbFile(location);
            if (!file.isFile()) { throw new FileNotFoundException(location); }
            try (InputStream in = file.getInputStream()) {
                return readLength(in, ext);
            }
        } else if (scheme.equals("http") || scheme.equals("https")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            if (libVLC.userAgent != null) { connection.setRequestProperty("User-Agent", libVLC.userAgent); }
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) { throw new IOException("HTTP " + code + " for " + location); }
                // Without a length the server is sending a live stream.
                if (connection.getContentLengthLong() < 0) { return 0; }
                try (InputStream in = connection.getInputStream()) {
                    return readLength(in, ext);
                }
            } finally {
                connection.disconnect();
            }
        }
        throw new IOException("Can't open " + location);
    }

    private long readLength(InputStream in, String ext) {
        try {
            if (isMovie(ext)) {
                return readMovieLength(in);
            }
            if (isAudio(ext)) {
                // jaudiotagger reads files only, so the stream is copied to a temporary one.
                File copy = File.createTempFile("media", "." + ext);
                try {
                    try (OutputStream out = new FileOutputStream(copy)) {
                        byte[] buffer = new byte[65536];
                        int n;
                        while ((n = in.read(buffer)) > 0) { out.write(buffer, 0, n); }
                    }
                    return readAudio(copy);
                } finally {
                    copy.delete();
                }
            }
        } catch (IOException e) {
            // The source is open but its header can't be read: the length stays unknown.
        }
        return 0;
    }

    private long readAudio(File file) {
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            Tag tag = audioFile.getTag();
            if (tag != null) {
                putMeta(Meta.Artist, tag.getFirst(FieldKey.ARTIST));
                putMeta(Meta.Album, tag.getFirst(FieldKey.ALBUM));
                putMeta(Meta.Date, tag.getFirst(FieldKey.YEAR));
            }
            return Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    private synchronized boolean hasMeta() {
        return !meta.isEmpty();
    }

    private synchronized void putMeta(int id, String value) {
        if (value != null && !value.isEmpty()) { meta.put(id, value); }
    }

    // Walks the top-level boxes, skipping the media data, and reads the movie header in 'moov'.
    private static long readMovieLength(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] header = new byte[8];
        while (true) {
            try {
                in.readFully(header);
            } catch (EOFException e) {
                return 0;
            }
            long size = ByteBuffer.wrap(header).getInt() & 0xffffffffL;
            String type = new String(header, 4, 4, StandardCharsets.ISO_8859_1);
            long headerSize = 8;
            if (size == 1) {
                size = in.readLong();
                headerSize = 16;
            }
            // Size 0: the box runs to the end of the file.
            if (size == 0) { return 0; }
            if (type.equals("moov")) {
                byte[] box = new byte[(int) (size - headerSize) + 8];
                ByteBuffer.wrap(box).putInt(box.length).put(header, 4, 4);
                in.readFully(box, 8, box.length - 8);
                try (IsoFile isoFile = new IsoFile(Channels.newChannel(new ByteArrayInputStream(box)))) {
                    MovieHeaderBox movieHeader = isoFile.getMovieBox().getMovieHeaderBox();
                    return movieHeader.getDuration() * 1000 / movieHeader.getTimescale();
                }
            }
            long left = size - headerSize;
            while (left > 0) {
                long skipped = in.skip(left);
                if (skipped <= 0) {
                    if (in.read() < 0) { return 0; }
                    skipped = 1;
                }
                left -= skipped;
            }
        }
    }

    private static boolean isMovie(String ext) {
        return ext.equals("mp4") || ext.equals("m4v") || ext.equals("mov");
    }

    private static boolean isAudio(String ext) {
        for (SupportedFileFormat format : SupportedFileFormat.values()) {
            if (format.getFilesuffix().equals(ext)) { return true; }
        }
        return false;
    }

    private static String extension(String path) {
        if (path == null) { return ""; }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
