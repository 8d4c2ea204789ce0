package ixmeno.services;

import java.io.InputStream;
import java.util.Locale;

import fi.iki.elonen.NanoHTTPD;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * Serves SMB files over local HTTP, so a reader that only speaks HTTP can open them:
 * http://127.0.0.1:PORT/smb://user:pass@host/share/dir/file.mp4 answers with that file, with
 * byte ranges (readers seek, e.g. to an MP4's index at the end of the file).
 */
public class MediaServer extends NanoHTTPD {

    public MediaServer(int port) {
        // Only the device itself asks (the app uses 127.0.0.1); the URLs carry the SMB
        // credentials, so nothing is offered to the network.
        super("127.0.0.1", port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String smbUrl = toSmbUrl(session.getUri());
        if (smbUrl == null)
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");

        SmbFile file;
        long length;
        try {
            file = new SmbFile(smbUrl);
            if (!file.isFile())
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            length = file.length();
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }

        String mime = getMimeTypeForFile(smbUrl);
        String range = session.getHeaders().get("range");
        long start = 0;
        long end = length - 1;
        boolean partial = false;

        if (range != null && range.trim().toLowerCase(Locale.US).startsWith("bytes=")) {
            // Only the first range of a list is served.
            String spec = range.trim().substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            if (dash >= 0) {
                try {
                    String from = spec.substring(0, dash).trim();
                    String to = spec.substring(dash + 1).trim();
                    if (from.isEmpty()) {
                        // "-N": the last N bytes
                        long suffix = Long.parseLong(to);
                        if (suffix <= 0)
                            return notSatisfiable(length);
                        start = Math.max(0, length - suffix);
                    } else {
                        start = Long.parseLong(from);
                        if (!to.isEmpty())
                            end = Math.min(Long.parseLong(to), length - 1);
                    }
                    if (start >= length || start > end)
                        return notSatisfiable(length);
                    partial = true;
                } catch (NumberFormatException e) {
                    // A malformed range is ignored: the whole file is sent.
                    start = 0;
                    end = length - 1;
                }
            }
        }

        long count = end - start + 1;
        InputStream in;
        try {
            in = new SmbFileInputStream(file);
            long skipped = 0;
            while (skipped < start) {
                long s = in.skip(start - skipped);
                if (s <= 0)
                    break;
                skipped += s;
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }

        Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                mime, in, count);
        response.addHeader("Accept-Ranges", "bytes");
        if (partial)
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        return response;
    }

    private Response notSatisfiable(long length) {
        Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
        response.addHeader("Accept-Ranges", "bytes");
        response.addHeader("Content-Range", "bytes */" + length);
        return response;
    }

    /**
     * The path of the request without its leading "/", as an smb:// URL. Some clients collapse the
     * "//" after "smb:", which is put back. null when it is not an SMB URL.
     */
    private static String toSmbUrl(String uri) {
        if (uri == null)
            return null;
        String s = uri;
        while (s.startsWith("/"))
            s = s.substring(1);
        if (!s.toLowerCase(Locale.US).startsWith("smb:"))
            return null;
        String rest = s.substring(4);
        while (rest.startsWith("/"))
            rest = rest.substring(1);
        return "smb://" + rest;
    }
}
