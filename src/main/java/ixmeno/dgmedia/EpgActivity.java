/*
 * Shows the programme-guide details of one event: onCreate reads the launching intent's extras and
 * keeps the auth string and host in fields. It pulls the summary, subtitle and recording state for
 * the given channel UUID out of the EPGDATA text by plain string splitting in GetString, then
 * writes the event into one TextView. GetInt is the counterpart for unquoted values. GetHtmlData
 * and PostHtmlData send hand-built HTTP/1.1 requests over a raw socket to port 9981, and they rely
 * on onCreate having set basicAuth and tvhhost first.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class EpgActivity extends Activity {


    /**
     * Credentials text placed after "Basic " in the Authorization header of both socket helpers;
     * it comes from the AUTH extra, so it stays null until onCreate has read the extras.
     */
    String basicAuth;
    /**
     * Host the socket helpers connect to on port 9981; it also goes into the Host header, for
     * example "box" gives "Host: box:9981".
     */
    String tvhhost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_epg);

        final TextView epgview = findViewById(R.id.epgtext1);

        // These defaults are replaced before anything is displayed, because GetString returns ""
        // rather than "-" when no event matches.
        String summary = "-", subtitle = "-", dvrState = "-";

        // Without any extras the activity finishes at once and shows nothing.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String chantitle = extras.getString("SHOWNAME");
            final String showUrl = extras.getString("SHOWURL");
            final String event = extras.getString("EVID");
            final String uuid = extras.getString("UUID");
            basicAuth = extras.getString("AUTH");
            tvhhost = extras.getString("HOST");

            final String epgData = extras.getString("EPGDATA");


            // Without an EPGDATA extra the text view keeps its layout text and the activity stays
            // open.
            if (epgData!=null) {

                summary = GetString(epgData, uuid, "summary");
                subtitle = GetString(epgData,uuid, "subtitle");

                // dvrState is searched only when the key appears somewhere in the data; otherwise
                // that display line is left blank.
                if (epgData.contains("dvrState")) {
                    // The returned word is matched below, so "scheduled" gives 1; any other text,
                    // including "" when no event has this UUID, leaves -1.
                    dvrState = GetString(epgData,uuid, "dvrState");

                    // Numeric state code, computed but not displayed:
                    //0 completed
                    //1 scheduled
                    //2 missed
                    //3 recording
                    int dvrStateCode = -1;
                    switch(dvrState){
                        case "completed":
                            dvrStateCode=0;
                            break;
                        case "scheduled":
                            dvrStateCode=1;
                            break;
                        case "missed":
                            dvrStateCode=2;
                            break;
                        case "recording":
                            dvrStateCode=3;
                            break;
                        default:
                            break;
                    }
                } else
                    dvrState = "";


                // Title, URL, event id and UUID each take a line, followed by dvrState and then
                // the summary, each preceded by two blank lines; a missing extra is concatenated
                // as the text "null".
                epgview.setText(chantitle + '\n' + showUrl + '\n' + event + '\n' + uuid + "\n\n\n"
                        + dvrState + "\n\n\n"
                        + summary
                );
            }
        } else
            this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Builds the request text by hand, opens a new socket for each call, and reads characters
     * until the stream ends, so the loop finishes only when the server closes the connection. The
     * returned string holds the whole reply, including the status line and headers. On any
     * exception it logs the message and returns whatever was read before the failure, which may be
     * "".
     */
    private String GetHtmlData(String url) {
        String servermsgStr = "";

        try {
            String getRequest = "GET " + url + " HTTP/1.1" + "\r\n";
            getRequest += "Host: " + tvhhost + ":9981" + "\r\n";
            getRequest += "User-Agent: Mozilla/5.0 (Windows NT 10.0; WOW64; rv:56.0) Gecko/20100101 Firefox/56.0" + "\r\n";
            getRequest += "Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8" + "\r\n";
            getRequest += "Accept-Language: en-US,en;q=0.5" + "\r\n";
            getRequest += "Authorization: Basic " + basicAuth + "\r\n";
            getRequest += "Connection: keep-alive" + "\r\n\r\n";



            Socket s = new Socket(tvhhost, 9981);
            OutputStream os = s.getOutputStream();
            PrintWriter ps = new PrintWriter(os);
            ps.println(getRequest);
            ps.flush();
            // The reply is decoded as UTF-8 regardless of any charset the server names in its
            // headers.
            BufferedReader st = new BufferedReader(new InputStreamReader(s.getInputStream(),"UTF-8"));

            int c;
            // Appends one character at a time to a String, so each character copies the text read
            // so far.
            while ((c = st.read()) != -1) {
                servermsgStr += Character.toString((char) c);
            }


            // The streams and socket are closed only on the success path; an exception skips these
            // lines.
            ps.close();
            os.close();
            s.close();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return servermsgStr;
    }


    /**
     * Same exchange as GetHtmlData, except that postMsg is appended after the blank line that ends
     * the headers and Content-Length announces its length.
     */
    private String PostHtmlData(String url, String postMsg) {
        String servermsgStr = "";

        try {
            String getRequest = "GET " + url + " HTTP/1.1" + "\r\n";
            getRequest += "Host: " + tvhhost + ":9981" + "\r\n";
            getRequest += "User-Agent: Mozilla/5.0 (Windows NT 10.0; WOW64; rv:56.0) Gecko/20100101 Firefox/56.0" + "\r\n";
            getRequest += "Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8" + "\r\n";
            getRequest += "Accept-Language: en-US,en;q=0.5" + "\r\n";
            // length() counts UTF-16 chars, so "a=1" announces 3.
            getRequest += "Content-Length: " + postMsg.length() + "\r\n";
            getRequest += "Authorization: Basic " + basicAuth + "\r\n";
            getRequest += "Connection: keep-alive" + "\r\n\r\n";
            getRequest += postMsg;


            Socket s = new Socket(tvhhost, 9981);
            OutputStream os = s.getOutputStream();
            PrintWriter ps = new PrintWriter(os);
            ps.println(getRequest);
            ps.flush();
            BufferedReader st = new BufferedReader(new InputStreamReader(s.getInputStream(),"UTF-8"));

            int c;
            while ((c = st.read()) != -1) {
                servermsgStr += Character.toString((char) c);
            }


            ps.close();
            os.close();
            s.close();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return servermsgStr;
    }

    /**
     * Returns the raw, unquoted value of key from the first event of the channel channelUuid.
     * It returns "0" when the data has no "entries" or "eventId" keys, or when
     * nothing matches.
     */
    private String GetInt(String data, String channelUuid, String key) {

        if (!data.contains("\"entries\":") || !data.contains("\"eventId\":")) {
            return "0";
        }

        // Element 0 is the text before the first "eventId" key and belongs to no event, so the
        // loop starts at 1; each later element holds one event's fields up to the next eventId.
        String[] partsByEventId = data.split("\"eventId\":");

        for (int i = 1; i < partsByEventId.length; i++) {
            // An event that lacks a channel UUID or this key is skipped instead of failing the
            // split below.
            if (!partsByEventId[i].contains("\"channelUuid\":\"") || !partsByEventId[i].contains("\""+key+"\":"))
                continue;

            // The UUID is the text between "channelUuid":" and the next quote.
            String eventChannelUuid = partsByEventId[i].split("\"channelUuid\":\"")[1].split("\"")[0];

            // The value runs from after "key": up to the next ,". For example,
            // "start":1500,"stop":1600 gives "1500" for key start.
            String epgDataFound = partsByEventId[i].split("\""+key+"\":")[1].split(",\"")[0];

            // The first event in data order whose UUID matches wins, and later events for the same
            // channel are ignored.
            if (eventChannelUuid.equals(channelUuid)) {
                return epgDataFound;
            }
        }

        return "0";
    }

    /**
     * Returns the quoted text value of key for the first event whose channelUuid equals
     * channelUuid, which is the text between "key":" and the next quote. It returns "" when the
     * data lacks "entries" or "eventId", or when no event matches.
     */
    private String GetString(String data, String channelUuid, String key) {


        if (!data.contains("\"entries\":") || !data.contains("\"eventId\":")) {
            return "";
        }

        String[] partsByEventId = data.split("\"eventId\":");

        for (int i = 1; i < partsByEventId.length; i++) {
            // The key must be followed by a quote, so a numeric value such as "start":1500 never
            // matches here.
            if (!partsByEventId[i].contains("\"channelUuid\":\"") || !partsByEventId[i].contains("\""+key+"\":\""))
                continue;

            String eventChannelUuid = partsByEventId[i].split("\"channelUuid\":\"")[1].split("\"")[0];

            String epgDataFound = partsByEventId[i].split("\""+key+"\":\"")[1].split("\"")[0];

            if (eventChannelUuid.equals(channelUuid)) {
                return epgDataFound;
            }
        }

        return "";
    }

}
