/*
 * Reads the data file once at start, then runs one accept thread that hands each connection to its
 * own daemon thread, which parses one request, writes one reply and shuts output before closing
 * the socket. The channel, programme, recording and rule lists are shared by those threads, and
 * the API dispatch and the recording lookup run synchronized on the server.
 */
package tvh;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/*
 * A stand-in for a TVHeadend server (the live TV and recording server that the app's TV screens
 * talk to on port 9981), which can't be had here. It answers the requests the app sends with the
 * text the app splits on: compact JSON in TVHeadend's key order, an M3U with LF line ends, and
 * HTTP/1.1 replies with Content-Length and "Connection: close", after which the socket is closed.
 * The API and the playlist need Basic auth with the user and password it was started with.
 * Channels and programmes come from a data file; the recordings and auto-record rules it reports are
 * those listed in that file plus what its API calls created, minus what they removed. Live streams and
 * recordings are all served from one media file, without auth, as TVHeadend's ticket URLs are.
 *
 * Data file: UTF-8 text, one record a line, fields separated by tabs; blank lines and lines starting
 * with # are skipped.
 *   channel    <uuid>  <number>  <name>
 *   event      <eventId>  <channelUuid>  <start>  <stop>  <title>  [<summary>  [<genre>]]
 *   recording  <uuid>  <channelUuid>  <start>  <stop>  <title>
 * Times are epoch seconds, or +N / -N seconds from the moment the server started. genre is one
 * DVB content code (e.g. 32 for news) or empty. A recording counts as finished once its stop has passed.
 *
 * Run by hand: java -cp <classes> tvh.TvhServer <data file> <media file> <user> <pass> [<bind host> [<port>]]
 * (bind host 127.0.0.2 and port 9981 by default).
 */
public class TvhServer {

    static class Channel {
        String uuid, number, name;
    }

    static class Event {
        long id, start, stop;
        String channel, title, summary, genre;
    }

    static class Recording {
        long eventId, start, stop;
        String uuid, channel, title;
    }

    static class Rule {
        String uuid, title, comment;
    }

    private final List<Channel> channels = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final List<Recording> recordings = new ArrayList<>();
    private final List<Rule> rules = new ArrayList<>();
    private final File mediaFile;
    private final String credentials;
    private final String ticket = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    private final long startTime = System.currentTimeMillis() / 1000;
    private ServerSocket server;
    private Thread acceptThread;

    private TvhServer(File mediaFile, String user, String pass) {
        this.mediaFile = mediaFile;
        this.credentials = user + ":" + pass;
    }

    public static TvhServer start(String bindHost, int port, File dataFile, File mediaFile, String user, String pass) throws IOException {
        TvhServer s = new TvhServer(mediaFile, user, pass);
        s.load(dataFile);
        s.server = new ServerSocket();
        s.server.setReuseAddress(true);
        s.server.bind(new InetSocketAddress(InetAddress.getByName(bindHost), port));
        s.acceptThread = new Thread(s::acceptLoop, "tvh-accept");
        s.acceptThread.setDaemon(true);
        s.acceptThread.start();
        return s;
    }

    public void stop() {
        try {
            server.close();
            acceptThread.join(5000);
        } catch (IOException | InterruptedException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: tvh.TvhServer <data file> <media file> <user> <pass> [<bind host> [<port>]]");
            System.exit(2);
        }
        String host = args.length > 4 ? args[4] : "127.0.0.2";
        int port = args.length > 5 ? Integer.parseInt(args[5]) : 9981;
        TvhServer s = start(host, port, new File(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("TVHeadend stand-in listening on http://" + host + ":" + port + "/");
        s.acceptThread.join();
    }

    private void load(File dataFile) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            n++;
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            try {
                if (f[0].equals("channel")) {
                    Channel c = new Channel();
                    c.uuid = f[1];
                    c.number = f[2];
                    c.name = f[3];
                    channels.add(c);
                } else if (f[0].equals("event")) {
                    Event e = new Event();
                    e.id = Long.parseLong(f[1]);
                    e.channel = f[2];
                    e.start = time(f[3]);
                    e.stop = time(f[4]);
                    e.title = f[5];
                    e.summary = f.length > 6 ? f[6] : "";
                    e.genre = f.length > 7 ? f[7].trim() : "";
                    if (!e.genre.isEmpty()) Integer.parseInt(e.genre);
                    if (channel(e.channel) == null) throw new IllegalArgumentException("unknown channel " + e.channel);
                    events.add(e);
                } else if (f[0].equals("recording")) {
                    Recording r = new Recording();
                    r.uuid = f[1];
                    r.channel = f[2];
                    r.start = time(f[3]);
                    r.stop = time(f[4]);
                    r.title = f[5];
                    recordings.add(r);
                } else {
                    throw new IllegalArgumentException("unknown record type " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(dataFile + " line " + n + ": " + e, e);
            }
        }
    }

    private long time(String t) {
        t = t.trim();
        return t.startsWith("+") || t.startsWith("-") ? startTime + Long.parseLong(t) : Long.parseLong(t);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Channel channel(String uuid) {
        for (Channel c : channels) {
            if (c.uuid.equals(uuid)) return c;
        }
        return null;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket sock = server.accept();
                Thread t = new Thread(() -> serve(sock), "tvh-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = new BufferedOutputStream(sock.getOutputStream());
            String line = readLine(in);
            String[] req = line == null ? new String[0] : line.split(" ");
            Map<String, String> headers = new HashMap<>();
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            int len = 0;
            try {
                len = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            } catch (NumberFormatException e) {
                len = -1;
            }
            if (req.length != 3 || !req[2].startsWith("HTTP/") || len < 0) {
                send(out, 400, "text/plain", "Bad Request");
            } else {
                String body = new String(in.readNBytes(len), StandardCharsets.UTF_8);
                handle(out, req[0], req[1], headers, body);
            }
            out.flush();
            sock.shutdownOutput();
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        String s = b.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private void handle(OutputStream out, String method, String target, Map<String, String> headers, String body) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);

        // Stream URLs carry a ticket instead of credentials, as TVHeadend's playlist URLs do.
        if (path.startsWith("/stream/channelid/")) {
            String number = path.substring("/stream/channelid/".length());
            boolean found = false;
            for (Channel c : channels) found |= c.number.equals(number);
            // Every channel number that exists gets the same media file, where TVHeadend streams
            // that channel's own live service, and the ticket in the query is never checked, where
            // TVHeadend verifies its tickets.
            if (found) sendMedia(out);
            else send(out, 404, "text/plain", "Not Found");
            return;
        }
        if (path.startsWith("/dvrfile/")) {
            // Any known recording uuid is answered with the one shared media file, where TVHeadend
            // serves that recording's own file.
            if (recording(path.substring("/dvrfile/".length())) != null) sendMedia(out);
            else send(out, 404, "text/plain", "Not Found");
            return;
        }

        if (!authorized(headers.get("authorization"))) {
            send(out, 401, "text/plain", "Unauthorized", "WWW-Authenticate: Basic realm=\"tvheadend\"");
            return;
        }
        Map<String, String> args;
        try {
            args = form(query);
            args.putAll(form(body));
        } catch (IllegalArgumentException e) {
            send(out, 400, "text/plain", "Bad Request");
            return;
        }
        String json;
        synchronized (this) {
            switch (path) {
                case "/playlist/channels":
                    send(out, 200, "audio/x-mpegurl", playlist(headers.get("host")));
                    return;
                case "/api/epg/events/grid":
                    json = epgGrid(args);
                    break;
                case "/api/dvr/entry/grid_finished":
                    json = finishedGrid(args);
                    break;
                case "/api/dvr/autorec/grid":
                    json = ruleGrid(args);
                    break;
                case "/api/dvr/entry/create_by_event":
                    json = createByEvent(args.get("event_id"));
                    break;
                case "/api/dvr/autorec/create":
                    json = createRule(args.get("conf"));
                    break;
                case "/api/dvr/entry/cancel":
                case "/api/dvr/entry/remove":
                    json = delete(args.get("uuid"), false);
                    break;
                case "/api/idnode/delete":
                    json = delete(args.get("uuid"), true);
                    break;
                default:
                    json = "404";
            }
        }
        if (json.equals("400")) send(out, 400, "text/plain", "Bad Request");
        else if (json.equals("404")) send(out, 404, "text/plain", "Not Found");
        else send(out, 200, "text/x-json; charset=UTF-8", json);
    }

    private boolean authorized(String value) {
        if (value == null || !value.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        try {
            return new String(Base64.getMimeDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8).equals(credentials);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private String playlist(String host) {
        if (host == null) host = server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (Channel c : channels) {
            sb.append("#EXTINF:-1 tvg-id=\"").append(c.uuid).append("\",").append(c.name).append('\n');
            sb.append("http://").append(host).append("/stream/channelid/").append(c.number)
                    .append("?ticket=").append(ticket).append("&profile=pass\n");
        }
        return sb.toString();
    }

    // Programmes not yet over, by start time, so each channel's running programme comes before its later ones.
    private String epgGrid(Map<String, String> args) {
        long now = now();
        List<Event> list = new ArrayList<>();
        for (Event e : events) {
            if (e.stop > now) list.add(e);
        }
        list.sort(Comparator.comparingLong(e -> e.start));
        StringBuilder sb = new StringBuilder("{\"totalCount\":" + list.size() + ",\"entries\":[");
        long from = number(args.get("start"), 0), limit = number(args.get("limit"), 50);
        for (long i = from; i < list.size() && i < from + limit; i++) {
            Event e = list.get((int) i);
            Channel c = channel(e.channel);
            if (i > from) sb.append(',');
            sb.append("{\"eventId\":").append(e.id)
                    .append(",\"channelName\":").append(str(c.name))
                    .append(",\"channelUuid\":").append(str(c.uuid))
                    .append(",\"channelNumber\":").append(str(c.number))
                    .append(",\"start\":").append(e.start)
                    .append(",\"stop\":").append(e.stop)
                    .append(",\"title\":").append(str(e.title));
            if (!e.genre.isEmpty()) sb.append(",\"genre\":[").append(e.genre).append(']');
            sb.append(",\"summary\":").append(str(e.summary));
            for (Recording r : recordings) {
                if (r.eventId == e.id) {
                    sb.append(",\"dvrUuid\":").append(str(r.uuid))
                            .append(",\"dvrState\":").append(str(r.start > now ? "scheduled" : "recording"));
                    break;
                }
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    private String finishedGrid(Map<String, String> args) {
        long now = now();
        List<String> entries = new ArrayList<>();
        List<Recording> list = new ArrayList<>(recordings);
        list.sort(Comparator.comparingLong(r -> r.start));
        for (Recording r : list) {
            if (r.stop > now) continue;
            Channel c = channel(r.channel);
            // The reported filesize is the shared media file's size for every recording, not a
            // size of its own, and status is always "Completed OK", unlike TVHeadend, which
            // reports each entry's real size and outcome.
            entries.add("{\"uuid\":" + str(r.uuid) + ",\"enabled\":true,\"start\":" + r.start + ",\"stop\":" + r.stop
                    + ",\"channel\":" + str(r.channel) + ",\"channelname\":" + str(c == null ? "" : c.name)
                    + ",\"disp_title\":" + str(r.title) + ",\"disp_subtitle\":\"\",\"url\":" + str("dvrfile/" + r.uuid)
                    + ",\"filesize\":" + mediaFile.length() + ",\"status\":\"Completed OK\",\"sched_status\":\"completed\"}");
        }
        return grid(entries, args);
    }

    private String ruleGrid(Map<String, String> args) {
        List<String> entries = new ArrayList<>();
        for (Rule r : rules) {
            entries.add("{\"uuid\":" + str(r.uuid) + ",\"enabled\":true,\"name\":\"\",\"title\":" + str(r.title)
                    + ",\"fulltext\":false,\"channel\":\"\",\"comment\":" + str(r.comment) + "}");
        }
        return grid(entries, args);
    }

    private static String grid(List<String> entries, Map<String, String> args) {
        long from = number(args.get("start"), 0), limit = number(args.get("limit"), 50);
        StringBuilder sb = new StringBuilder("{\"entries\":[");
        for (long i = from; i < entries.size() && i < from + limit; i++) {
            if (i > from) sb.append(',');
            sb.append(entries.get((int) i));
        }
        return sb.append("],\"total\":").append(entries.size()).append('}').toString();
    }

    private String createByEvent(String eventId) {
        if (eventId == null || eventId.trim().isEmpty()) return "400";
        for (Event e : events) {
            if (String.valueOf(e.id).equals(eventId.trim())) {
                Recording r = new Recording();
                r.uuid = newUuid();
                r.eventId = e.id;
                r.channel = e.channel;
                r.start = e.start;
                r.stop = e.stop;
                r.title = e.title;
                recordings.add(r);
                return "{\"uuid\":[" + str(r.uuid) + "]}";
            }
        }
        return "404";
    }

    private String createRule(String conf) {
        if (conf == null) return "400";
        // Only title and comment are kept from the posted conf; the grid then reports enabled
        // true, empty name and channel and fulltext false whatever was sent, unlike TVHeadend,
        // which stores and returns the rule's settings.
        Rule r = new Rule();
        r.uuid = newUuid();
        r.title = jsonString(conf, "title");
        r.comment = jsonString(conf, "comment");
        rules.add(r);
        return "{\"uuid\":" + str(r.uuid) + "}";
    }

    // uuid is either one id or a JSON list of ids; rules are removed only through idnode/delete.
    private String delete(String uuid, boolean rulesToo) {
        if (uuid == null) return "400";
        List<String> ids = new ArrayList<>();
        String v = uuid.trim();
        if (v.startsWith("[") && v.endsWith("]")) {
            for (String id : v.substring(1, v.length() - 1).split(",")) ids.add(id.trim().replace("\"", ""));
        } else {
            ids.add(v);
        }
        boolean removed = recordings.removeIf(r -> ids.contains(r.uuid));
        if (rulesToo) removed |= rules.removeIf(r -> ids.contains(r.uuid));
        return removed ? "{}" : "404";
    }

    private synchronized Recording recording(String uuid) {
        for (Recording r : recordings) {
            if (r.uuid.equals(uuid)) return r;
        }
        return null;
    }

    private static String newUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long number(String s, long def) {
        try {
            return s == null ? def : Math.max(0, Long.parseLong(s.trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // A JSON string literal; "/" is left as it is, as TVHeadend leaves it.
    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch == '\n') sb.append("\\n");
            else if (ch == '\r') sb.append("\\r");
            else if (ch == '\t') sb.append("\\t");
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    // The string value of a top-level key in a small JSON object, "" when it is missing.
    private static String jsonString(String json, String key) {
        int i = json.indexOf("\"" + key + "\"");
        if (i < 0) return "";
        i = json.indexOf(':', i + key.length() + 2) + 1;
        while (i > 0 && i < json.length() && Character.isWhitespace(json.charAt(i))) i++;
        if (i <= 0 || i >= json.length() || json.charAt(i) != '"') return "";
        StringBuilder sb = new StringBuilder();
        for (i++; i < json.length() && json.charAt(i) != '"'; i++) {
            char ch = json.charAt(i);
            if (ch == '\\' && i + 1 < json.length()) {
                ch = json.charAt(++i);
                if (ch == 'n') ch = '\n';
                else if (ch == 't') ch = '\t';
                else if (ch == 'r') ch = '\r';
                else if (ch == 'u' && i + 4 < json.length()) {
                    ch = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    private void sendMedia(OutputStream out) throws IOException {
        String name = mediaFile.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        header(out, 200, type, mediaFile.length(), null);
        Files.copy(mediaFile.toPath(), out);
    }

    private static void send(OutputStream out, int code, String type, String body, String... extra) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        header(out, code, type, bytes.length, extra.length > 0 ? extra[0] : null);
        out.write(bytes);
    }

    private static void header(OutputStream out, int code, String type, long length, String extra) throws IOException {
        String reason;
        switch (code) {
            case 200: reason = "OK"; break;
            case 400: reason = "Bad Request"; break;
            case 401: reason = "Unauthorized"; break;
            default: reason = "Not Found";
        }
        String h = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + (extra != null ? extra + "\r\n" : "")
                + "Connection: close\r\n\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
    }
}
