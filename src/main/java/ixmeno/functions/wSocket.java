package ixmeno.functions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TVHeadend client: one HTTP/1.1 request per call over a plain socket to port 9981.
 */
public class wSocket {

    private static final int TVH_PORT = 9981;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Sends method path to host:9981 with Basic auth (and, for POST, body as form data) and
     * returns the raw answer: status line, headers, a blank line and the body, as UTF-8 text. A
     * chunked body is joined back together. Returns "ENETUNREACH" when no connection can be made,
     * and never null; if the answer breaks off, the part read so far is returned.
     */
    public static String GetHtmlDataTVH(String method, String host, String auth, String path, String body) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, TVH_PORT), CONNECT_TIMEOUT);
        } catch (Exception e) {
            closeQuietly(socket);
            return "ENETUNREACH";
        }

        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try {
            socket.setSoTimeout(READ_TIMEOUT);
            byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // Base64.DEFAULT ends the credentials with a line break (and breaks long ones into
            // lines); inside a header that would end the header block early.
            String credentials = auth == null ? "" : auth.replaceAll("\\s", "");

            StringBuilder request = new StringBuilder();
            request.append(method).append(' ').append(path).append(" HTTP/1.1\r\n");
            request.append("Host: ").append(host).append(':').append(TVH_PORT).append("\r\n");
            request.append("Authorization: Basic ").append(credentials).append("\r\n");
            if (method.equalsIgnoreCase("POST") || content.length > 0) {
                request.append("Content-Type: application/x-www-form-urlencoded\r\n");
                request.append("Content-Length: ").append(content.length).append("\r\n");
            }
            // The answer is read until the server closes the connection.
            request.append("Connection: close\r\n\r\n");

            OutputStream out = socket.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.flush();

            InputStream in = socket.getInputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                raw.write(buf, 0, len);
            }
        } catch (IOException e) {
            // keep what was read
        } finally {
            closeQuietly(socket);
        }
        return decode(raw.toByteArray());
    }

    /**
     * Headers as they came; the body de-chunked when the headers say so.
     */
    private static String decode(byte[] data) {
        int end = indexOf(data, new byte[]{'\r', '\n', '\r', '\n'}, 0);
        if (end < 0)
            return new String(data, StandardCharsets.UTF_8);
        String head = new String(data, 0, end + 4, StandardCharsets.UTF_8);
        int bodyStart = end + 4;
        byte[] body;
        if (head.toLowerCase().matches("(?s).*\r\ntransfer-encoding:[ \t]*chunked.*")) {
            body = dechunk(data, bodyStart);
        } else {
            body = new byte[data.length - bodyStart];
            System.arraycopy(data, bodyStart, body, 0, body.length);
        }
        return head + new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] dechunk(byte[] data, int pos) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (pos < data.length) {
            int lineEnd = indexOf(data, new byte[]{'\r', '\n'}, pos);
            if (lineEnd < 0)
                break;
            String sizeLine = new String(data, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semi = sizeLine.indexOf(';');
            if (semi >= 0)
                sizeLine = sizeLine.substring(0, semi);
            int size;
            try {
                size = Integer.parseInt(sizeLine.trim(), 16);
            } catch (NumberFormatException e) {
                break;
            }
            if (size == 0)
                break;
            pos = lineEnd + 2;
            int take = Math.min(size, data.length - pos);
            out.write(data, pos, take);
            pos += take + 2;
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
