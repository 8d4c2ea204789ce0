/*
 * Shows an M3U playlist as a scrollable list and plays the entry the user picks. onCreate reads
 * the PLURL extra, which holds either the playlist text, a web address or a file path. Dataloader
 * parses that text on a background thread into listItems and hands it to the list adapter on the
 * UI thread. Clicks go to PlayRecording, which picks an audio or video player by content type.
 * onActivityResult then steps to the previous or next entry. One Timer opens ScreenSaverActivity
 * after two minutes without input, and every playback, dialog or key path stops or restarts it.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ixmeno.classes.FileSelector;
import ixmeno.classes.iListAdapter;
import ixmeno.classes.listItem;
import ixmeno.constants.Globals;
import ixmeno.functions.Files;
import ixmeno.functions.Settings;
import ixmeno.functions.Toasts;
import ixmeno.functions.httpData;
import ixmeno.functions.isBooleans;

public class MediaSelectorPlist extends ListActivity {
	
	/**
	 * Request and result codes. onActivityResult compares VIDEO_FINISHED and SCREEN_SAVER with
	 * requestCode, and RESULT_ERROR, PLAY_PREV and PLAY_NEXT with the resultCode returned for
	 * VIDEO_FINISHED.
	 */
	int VIDEO_FINISHED = 180414;
	int PLAY_PREV = 3462;
	int PLAY_NEXT = 2643;
	int RESULT_ERROR = 9999;
	int SCREEN_SAVER = 5198;

	/**
	 * Request code for SettingsActivity, whose return only restarts the idle timer.
	 */
	int SETTINGS_APPLIED = 58109;

    ListView listView;
    /**
     * One entry per parsed playlist item, in list order. listMax is its length and bounds every
     * index loop and the prev/next stepping.
     */
    listItem[] listItems;
    int listMax;

    Context mCtx = null;
    Activity activity = null;

    TextView txtPath;

    ProgressDialog progress;
    
    String pListBuffer;

    /**
     * Index into listItems of the entry now playing; AutoPlayNext and AutoPlayPrev step from it.
     */
    int selectedPosition;

    String plURL;

    ArrayList<String> items;

    String currentTitle;

    iListAdapter listAdapterObject;

    boolean NoScrollUpdate = false;

    /**
     * Its only job is to close the loading dialog once the list is in place.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
 	   // Must come before setContentView, because window features cannot be requested after
 	   // content is set.
 	   requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_selector);

		mCtx = this;

        activity = this;

         progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.show();


        listView = getListView();
        listView.setTextFilterEnabled(true);


        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and no timer starts. The idle timer starts before
        // loading so the screen saver can also follow a slow fetch.
        if (extras != null) {
            plURL = extras.getString("PLURL");
            startTimer1();
            Dataloader();
        }
    }

    private void Dataloader() {

        // Closes the screen at once when it was started without extras.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }


        // Looked up before the loader thread starts, because ShowChanText writes to it from that
        // thread.
        txtPath = findViewById(R.id.txtPath);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (plURL.contains("#EXTM3U")) {
                    // the extra already holds the playlist content
                    pListBuffer = plURL;
                } else {
                    // Anything starting with "http", in any case, is fetched over the network.
                    // Every other value is read as a local file path.
                    if (plURL.toLowerCase().startsWith("http")) {

                        pListBuffer = httpData.getWebData(plURL);
                    } else {
                        pListBuffer = Files.readFile(plURL);
                    }
                }

                // A null or empty result, from a failed fetch or read, takes the "Failed to
                // connect" branch at the bottom.
                if (pListBuffer != null && pListBuffer.length() != 0) {

                    // Both markers are needed: a header with no #EXTINF entries still counts as
                    // having nothing to play.
                    if (!pListBuffer.contains("#EXTM3U") || !pListBuffer.contains("#EXTINF")) {
                        // no playlist or playlist items to play
                        Log.e("no content/items", pListBuffer);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasts.ShowToast(getBaseContext(), "No playlist items found", 3000);
                            }
                        });
                        finish();
                    } else {
                        // Each piece after the first starts with the rest of one EXTINF line. For
                        // "#EXTM3U\n#EXTINF:-1,A\nu1\n#EXTINF:-1,B\nu2", the pieces are the
                        // header, ":-1,A\nu1\n" and ":-1,B\nu2".
                        String[] rawItems = pListBuffer.split("#EXTINF");
                        String[] cItems = new String[rawItems.length];
                        String text = "";



                        // Starts at 1 because piece 0 is the header text before the first entry,
                        // so cItems[0] always stays null.
                        for (int i = 1; i < rawItems.length; i++) {
                            try {

                                // Makes line endings uniform so the line split works for every
                                // file. "a\r\nb\rc" becomes "a\nb\nc".
                                if (rawItems[i].contains(Character.toString((char) 13))) {
                                    rawItems[i] = rawItems[i].replace(Character.toString((char) 13) + Character.toString((char) 10), Character.toString((char) 10));
                                    rawItems[i] = rawItems[i].replace(Character.toString((char) 13), Character.toString((char) 10));
                                }

                                // cItem[0] is the tail of the EXTINF line, such as ":-1
                                // tvg-logo=\"L\",News". The lines after it hold directives and the
                                // URL.
                                String[] cItem = rawItems[i].split(Character.toString((char) 10));

                                // The name is the text after the first comma outside the quoted
                                // attributes of the EXTINF line. For "-1 tvg-logo=\"a\",News, Sport",
                                // the name is "News, Sport".
                                String[] nameSplit = cItem[0].split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", 2);
                                String itmName = nameSplit[nameSplit.length - 1];
                                // The URL is the first line after EXTINF that is neither blank nor
                                // a directive such as #EXTGRP or #EXTVLCOPT. An entry with no such
                                // line throws here; only that entry stays null and is dropped by
                                // filter().
                                int urlLine = 1;
                                while (cItem[urlLine].trim().isEmpty() || cItem[urlLine].trim().startsWith("#")) urlLine++;
                                String itmUrl = cItem[urlLine];
                                String logoUri = "null";

                                // Searches the whole entry, not only its first line, and takes the
                                // text up to the next quote. An empty value keeps the "null"
                                // marker.
                                if (rawItems[i].contains("tvg-logo=\"")) {
                                    text = rawItems[i].split("tvg-logo=\"")[1].split("\"")[0];
                                    if (text.isEmpty()) {
                                        logoUri = "null";
                                    } else {
                                        logoUri = text;
                                    }
                                }
                                // Packs name, URL and logo into one string joined by
                                // Globals.SPLTAG. The list build below and PlayRecording split it
                                // back in that order.
                                cItems[i] = itmName.trim() + Globals.SPLTAG + itmUrl.trim() + Globals.SPLTAG + logoUri.trim();

                            } catch (Exception e) {
                                Log.e("Exception", " " + e.getMessage());
                            }
                        }


                        // Drops the always-null slot 0 and any entry whose parse threw, so list
                        // positions are contiguous.
                        items = filter(cItems);

                        // The count is that of the entries listed, without the ones skipped.
                        ShowChanText("IPTV: " + items.size() + " servers");

                        // Sized to the filtered count, so listItems[i] matches row i of the list.
                        listItems = new listItem[items.size()];

                        for (int i = 0; i < items.size(); i++) {

                            if (items.get(i) != null) {
                                String[] fields = items.get(i).split(Globals.SPLTAG);
                                listItems[i] = new listItem();
                                listItems[i].name = fields[0];
                                listItems[i].url = fields[1];

                                // Every row gets the same plitem icon. The logo address is kept
                                // only as text in tag.
                                listItems[i].icon = getResources().getDrawable(R.drawable.plitem);

                                listItems[i].tag = fields[2];
                            }
                        }

                        // Built on the loader thread but attached on the UI thread, because views
                        // may only be changed there.
                        listAdapterObject = new iListAdapter(getBaseContext(), listItems, activity);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(listAdapterObject);
                                listView.setTextFilterEnabled(true);

                            }
                        });

                        // Set after the adapter is queued. AutoPlayNext, PlayRecording and
                        // savePlist all read it as the entry count.
                        listMax = listItems.length;

                        // This dismisses the loading dialog through the handler, which runs on the
                        // thread the handler was created on. When the text is not a playlist, the
                        // screen closes instead, which dismisses the dialog in onDestroy.
                        handler.sendEmptyMessage(0);

                    }


                } else {

                    // Reached when the fetch or read gave nothing. The toast runs on the UI
                    // thread, and finish closes the screen from the loader thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasts.ShowToast(getBaseContext(), "Failed to connect playlist url", 3000);
                        }
                    });

                    finish();


                }
            }
        });  
        thread.start();

        listView.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {

                        // A secondary-button (right mouse) press on the list closes the screen.
                        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                            finish();
                        }

                        // Any press counts as activity and restarts the idle countdown from two
                        // minutes.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            NoScrollUpdate = true;
                            resetTimer1();
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            NoScrollUpdate = false;
                        }
                        // Returning false leaves the event to the ListView, so scrolling and item
                        // clicks still work.
                        return false;
                    }
                });

        listView.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView lw, final int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView lw, final int firstVisibleItem,
                                         final int visibleItemCount, final int totalItemCount) {
                    }

                });

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Title, URL and logo are read back from the row's own text views rather
                        // than from listItems.
                        TextView txtUrl = view.findViewById(R.id.itemUrl);
                        TextView txtName = view.findViewById(R.id.itemName);
                        TextView txtLogo = view.findViewById(R.id.itemTag);

                        String pURL = txtUrl.getText().toString();
                        String cTitle = txtName.getText().toString();
                       String logoUri = txtLogo.getText().toString();

                        Toasts.ShowPlayToast(getBaseContext(), cTitle, 1);
                        // The adapter row id is used as an index into listItems by the auto-play
                        // steps.
                        selectedPosition = (int) id;
                        // stop our timer
                        stoptimertask1();

                        currentTitle = cTitle;
                        
                        // play video
                        PlayRecording(pURL, logoUri);
                    }
                });

        // long press saves the playlist to a chosen folder
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {

                // On a long press the whole list, not just the pressed row, is saved into a folder
                // chosen in a file dialog. The dialog opens at the last folder used, or "/" the
                // first time.
                FileSelector dialog = new FileSelector(MediaSelectorPlist.this, true);
                dialog.setStartPath(Settings.GetSetting(MediaSelectorPlist.this.getBaseContext(), "PLDIR", "/"));
                dialog.setFileListener(new FileSelector.FileSelectedListener() {
                    @Override
                    public void fileSelected(File file) {

                        // Stores the chosen folder so the next save dialog opens there.
                        Settings.SaveSetting(getBaseContext(), "PLDIR", file.getPath());
                        savePlist(file.getPath());
                    }
                }).showDialog();


                return true;
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancels any running timer first, because startTimer1 replaces timer1 without cancelling
        // it. Restarting without this would leave two timers running.
        stoptimertask1();

        if (requestCode == SETTINGS_APPLIED) {
            startTimer1();
            return;
        }

        if (requestCode == SCREEN_SAVER) {

            // Leaving the screen saver by cancelling resumes the idle countdown.
            if (resultCode == RESULT_CANCELED) {
                // cancelled
                startTimer1();
                return;
            }

            // A result of 1 from the screen saver returns with the timer still stopped. Any other
            // screen saver result also leaves it stopped, since no later branch matches.
            if (resultCode == 1) {
                return;
            }

        }
        if (requestCode == VIDEO_FINISHED) {

            if (resultCode == RESULT_ERROR) {

                startTimer1();
                return;
            }
            // The timer is started before stepping. If a step plays a new entry it stops the timer
            // again. At either end of the list nothing plays and the timer keeps running.
            if (resultCode == PLAY_PREV) {

                startTimer1();
                AutoPlayPrev();
                return;
            }
            if (resultCode == PLAY_NEXT) {

                startTimer1();
                AutoPlayNext();
                return;
            }

            if (resultCode == RESULT_OK) {
                startTimer1();

                Settings.GetSetting(getBaseContext(), "AUTOPLAY", true);

                return;
            }

            // Any result code not listed above also resumes the idle countdown.
            startTimer1();
        }
    }

    private void AutoPlayNext() {

        // With listMax 5 and selectedPosition 4, newpos is 5 and the method does nothing, so
        // playback stops at the last entry.
        int newpos = selectedPosition + 1;
        if (newpos < listMax) {
            selectedPosition = newpos;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Scrolls the list to the new entry and shows its title, as a user click
                    // would.
                    listView.setSelection(selectedPosition);
                    Toasts.ShowPlayToast(getBaseContext(), listItems[selectedPosition].name, 1);
                }
            });
            // stop our timer
            stoptimertask1();

            currentTitle = listItems[selectedPosition].name;

            // play video
            PlayRecording(listItems[selectedPosition].url, listItems[selectedPosition].tag);

        }
    }

    private void AutoPlayPrev() {

        // At position 0 newpos is -1, so there is no wrap-around to the last entry.
        int newpos = selectedPosition - 1;
        if (newpos > -1) {
            selectedPosition = newpos;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    listView.setSelection(selectedPosition);
                    Toasts.ShowPlayToast(getBaseContext(), listItems[selectedPosition].name, 1);
                }
            });
            // stop our timer
            stoptimertask1();

            currentTitle = listItems[selectedPosition].name;

            // play video
            PlayRecording(listItems[selectedPosition].url, listItems[selectedPosition].tag);

        }
    }

    /**
     * Keeps the non-null, non-empty strings in their original order. For [null, "A", null, "B"] it
     * returns ["A", "B"].
     */
    public ArrayList<String> filter(String[] raw) {
        ArrayList<String> playlistFilter = new ArrayList<String>();

        for (String item : raw) {
            if (item != null && !item.isEmpty()) {
                playlistFilter.add(item);
            }

        }
        return playlistFilter;
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so a pending task cannot open the screen saver after this screen is
        // gone. It also closes the dialog so its window is not left on a destroyed activity.
        super.onDestroy();
        
        stoptimertask1();
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The timer is stopped before leaving, for the same reason as in onDestroy.
        stoptimertask1();
        super.onBackPressed();
        finish();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case (MotionEvent.ACTION_DOWN):

                // Same right-button close as the list's touch listener, for touches outside the
                // list.
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    finish();

                    return false;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void StartScreenSaver() {

        // Called from the Timer thread. The SCREEN_SAVER result is handled in onActivityResult.
        Intent intent = new Intent(this, ScreenSaverActivity.class);
        startActivityForResult(intent, SCREEN_SAVER);
    }

    /**
     * timer1 is null whenever no countdown is active. The synchronized methods below all lock on
     * this activity.
     */
    Timer timer1;
    TimerTask timerTask1;

    /**
     * The first run comes 120000 ms (two minutes) after the call. The 180000 ms repeat never
     * fires, because the task stops its own timer before opening the screen saver.
     */
    public synchronized void startTimer1() {
        //set a new Timer
        timer1 = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask1();
        //schedule the timer
        timer1.schedule(timerTask1, 120000, 180000);
    }

    public void initializeTimerTask1() {

        // Runs on the Timer's thread, so it ends the countdown before starting the screen saver.
        // This way the saver opens at most once per start.
        timerTask1 = new TimerTask() {
            public void run() {
                stoptimertask1();
                StartScreenSaver();
            }

        };
    }

    /**
     * Calling it twice is harmless: the null check makes the second call a no-op. cancel ends
     * future runs and purge clears the cancelled task.
     */
    public synchronized void stoptimertask1() {
        //stop the timer, if it's not already null
        if (timer1 != null) {
            timer1.cancel();
            timer1.purge();
            timer1 = null;
        }
    }

    public synchronized void resetTimer1() {
        stoptimertask1();
        startTimer1();
    }


    public void btnSettings_click(View view) {
        // The timer is stopped while settings are open and restarted through SETTINGS_APPLIED.
        stoptimertask1();
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, SETTINGS_APPLIED);
    }

    public void ShowChanText(final String msg) {
    	
    	

        // Posted to the UI thread because the loader thread calls this.
        runOnUiThread(new Runnable() {
        	
        	@Override
            public void run() {

                txtPath.setText(msg);

            }
        });

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        
        // D-pad up and down count as activity and restart the countdown. The event is consumed
        // here, so super does not see it. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            resetTimer1();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

            resetTimer1();
            return true;
        }

        
        return super.onKeyUp(keyCode, event);
    }


    private void PlayRecording(String recUrl, String logoUri) {

        // Runs on its own thread because the content type is fetched from recUrl before a player
        // is chosen.
        final Runnable viewVideo = new Runnable() {
            @Override
            public void run() {

                try {

                    // A type starting with "audio" picks an audio player. Any other type, or an
                    // exception such as a null result, leads to VideoPlay.
                    String cType = httpData.getContentType(recUrl).toLowerCase();

                    if (cType.startsWith("audio")) {
                        // Unless isATV is true or the ATVAUD setting is on, audio goes to
                        // AudioPlaySvc with the whole list, so that player gets every entry, not
                        // just one URL.
                        if (!isBooleans.isATV(getBaseContext()) &&
                                !Settings.GetSetting(getBaseContext(), "ATVAUD", false)) {
                            
                            // Rebuilds the same name, URL and tag records that Dataloader built,
                            // plus the current position as PLPOS.
                            String[] rawItems = new String[listMax];
                            for (int i=0; i<listMax; i++) {
                                rawItems[i] = listItems[i].name + Globals.SPLTAG + 
                                        listItems[i].url  + Globals.SPLTAG + 
                                    listItems[i].tag;
                            }
                            
                            final Intent intent = new Intent(getBaseContext(), AudioPlaySvc.class);
                             
                             intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                             intent.putExtra("PLIST", rawItems);
                             
                             intent.putExtra("LURI", logoUri);
                             intent.putExtra("VTITLE", currentTitle);
                             intent.putExtra("PLPOS", selectedPosition);

                            // Started without a request code, so no result comes back here and the
                            // idle timer stopped by the caller is not restarted.
                            startActivity(intent);
                            return;
                        } else {
                            
                            // The single-item audio player returns through VIDEO_FINISHED, so
                            // prev/next stepping works for it as for video.
                            final Intent intent = new Intent(getBaseContext(), AudioPlay.class);
                             
                             intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                             intent.putExtra("VURI", recUrl);
                             
                             intent.putExtra("LURI", logoUri);
                             intent.putExtra("VTITLE", currentTitle);
                             intent.putExtra("VMODE", "PlayList");

                            startActivityForResult(intent, VIDEO_FINISHED);
                            return;
                        }

                        
                    }

                    // default is video
                    final Intent intent = new Intent(getBaseContext(), VideoPlay.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        intent.putExtra("VURI", recUrl);
                        

                        // extra intent items:
                        // channel logo, video title
                        intent.putExtra("LURI", logoUri);
                        intent.putExtra("VTITLE", currentTitle);
                        intent.putExtra("VMODE", "PlayList");

                        // Returns through VIDEO_FINISHED, where the result code chooses whether to
                        // step to the previous or next entry.
                        startActivityForResult(intent, VIDEO_FINISHED);

                } catch (Exception e) {

                    // Any failure in the type check still tries to play the URL as video, with the
                    // same extras.
                    final Intent intent = new Intent(getBaseContext(), VideoPlay.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    intent.putExtra("VURI", recUrl);


                    // extra intent items:
                    // channel logo, video title
                    intent.putExtra("LURI", logoUri);
                    intent.putExtra("VTITLE", currentTitle);
                    intent.putExtra("VMODE", "PlayList");

                    startActivityForResult(intent, VIDEO_FINISHED);

                }

            }
        };
        
        Thread thread = new Thread(viewVideo);

        thread.start();

    }


    /**
     * Writes listItems back out as an M3U file on a background thread, then confirms with a toast
     * on the UI thread.
     */
    void savePlist(String path) {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                StringBuilder buff = new StringBuilder();
                buff.append("#EXTM3U" + Character.toString((char) 10));
                for (int i = 0; i < listMax; i++) {
                    // Entry 0 named "News" with URL "u" and tag "null" gives "#EXTINF:-1
                    // ext-id=\"0\",News\nu\n\n". A real tag adds tvg-logo="tag" before the comma.
                    // Dataloader can read it back, since its name split skips commas inside
                    // quotes.
                    buff.append(listItems[i].tag.equals("null") || listItems[i].tag.equals(" ") || listItems[i].tag.isEmpty() ? "#EXTINF:-1 ext-id=\"" + i + "\"," + listItems[i].name + Character.toString((char) 10)
                            + listItems[i].url + Character.toString((char) 10)
                            + Character.toString((char) 10) : "#EXTINF:-1 ext-id=\"" + i + "\" tvg-logo=\"" + listItems[i].tag + "\"," + listItems[i].name + Character.toString((char) 10)
                            + listItems[i].url + Character.toString((char) 10)
                            + Character.toString((char) 10));
                }


                // Names the file after the current day, month, year, hour and minute, using
                // hyphens instead of colons so the name contains no colons.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm", Locale.getDefault());
                String fname = dateFormat.format(new Date());

                String fmask = ".m3u8";

                Files.writeFile(path + "/" + fname + fmask, buff.toString());


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasts.ShowToast(getBaseContext(), "Playlist Saved", 1);
                    }
                });


            }
        }); thread.start();

    }


}
