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
     * returns the raw answer: status line, headers, a blank line and the body, as UTF-8 text.
     * Returns "ENETUNREACH" when no connection can be made, and never null; if the answer breaks
     * off, the part read so far is returned.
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
        return new String(raw.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
