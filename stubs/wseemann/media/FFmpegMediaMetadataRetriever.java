// Stand-in for FFmpegMediaMetadataRetriever (a native FFmpeg decoder that can't run here):
// setDataSource opens the http URL it is given and throws IllegalArgumentException when that
// fails; with no decoder there is never a frame, so getScaledFrameAtTime returns null; release
// closes the connection.
package wseemann.media;

import android.graphics.Bitmap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;

public class FFmpegMediaMetadataRetriever {

    public static final int OPTION_CLOSEST_SYNC = 2;

    private HttpURLConnection connection;

    public FFmpegMediaMetadataRetriever() {
    }

    public void setDataSource(String path) throws IllegalArgumentException {
        try {
            // The app appends a raw smb URL to the server address: quote what a URL can't hold
            // (spaces, '#', ...).
            int colon = path.indexOf(':');
            URI uri = new URI(path.substring(0, colon), path.substring(colon + 1), null);
            URLConnection opened = uri.toURL().openConnection();
            // Only http works here; the real retriever also opens local file paths and other
            // FFmpeg protocols.
            if (!(opened instanceof HttpURLConnection)) { throw new IllegalArgumentException("Not an http URL: " + path); }
            HttpURLConnection http = (HttpURLConnection) opened;
            int code = http.getResponseCode();
            if (code < 200 || code > 299) {
                http.disconnect();
                throw new IllegalArgumentException("HTTP " + code + " for " + path);
            }
            connection = http;
        } catch (IOException | URISyntaxException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        return null;
    }

    public void release() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
