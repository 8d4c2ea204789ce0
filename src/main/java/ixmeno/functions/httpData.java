package ixmeno.functions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP(S) GETs for the playlist and list players. Nothing here throws a checked exception:
 * a failure gives null.
 */
public class httpData {

    private static final int TIMEOUT = 15000;
    private static final int MAX_REDIRECTS = 5;

    /**
     * The whole body as UTF-8 text, line breaks kept (the M3U parser splits on them). null when
     * the URL can't be fetched or answers with an error status.
     */
    public static String getWebData(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (conn == null || conn.getResponseCode() >= 400)
                return null;
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * The Content-Type header of the URL's answer, or null. Only the headers are read: the body
     * of a live stream never ends.
     */
    public static String getContentType(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (conn == null || conn.getResponseCode() >= 400)
                return null;
            return conn.getContentType();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Opens a GET and follows redirects by hand, so that a move between http and https is
     * followed too (HttpURLConnection only follows those within one protocol). null for a URL
     * that is not http(s) or for too many redirects.
     */
    private static HttpURLConnection open(String url) throws IOException {
        URL current = new URL(url);
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            URLConnection c = current.openConnection();
            if (!(c instanceof HttpURLConnection))
                return null;
            HttpURLConnection conn = (HttpURLConnection) c;
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                conn.disconnect();
                current = new URL(current, location);
                continue;
            }
            return conn;
        }
        return null;
    }
}
