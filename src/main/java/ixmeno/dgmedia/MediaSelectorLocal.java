/*
 * Shows a folder's playable media files and subfolders as a sorted list, or a fixed set of storage
 * roots when no start folder is given, and launches players for the chosen file. onCreate starts
 * the screen saver idle timer, then loadMediaList fills listItems on a worker thread and posts the
 * adapter back to the UI thread. Every later lookup by position goes through the shared listItems,
 * listMax and selectedPosition, which onActivityResult and the local broadcasts use to step to the
 * next or previous file, or retry the same one. Opening a subfolder starts a new instance of this
 * same activity with the folder path as an extra. A long press searches the web for the file's
 * title and shows the matching links as a generated HTML page.
 */
package ixmeno.dgmedia;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ixmeno.classes.ListAdapter;
import ixmeno.classes.listItem;
import ixmeno.constants.Globals;
import ixmeno.functions.GetIcon;
import ixmeno.functions.Settings;
import ixmeno.functions.Streams;
import ixmeno.functions.Toasts;
import ixmeno.functions.isBooleans;

public class MediaSelectorLocal extends ListActivity {

    /**
     * The activity's list view, which shows listItems through listAdapterObject.
     */
    ListView listView;
    /**
     * Folder being listed; it stays null when the start path is missing or is not a directory, and
     * loadMediaList then closes the activity.
     */
    File dir;
    ListAdapter listAdapterObject;
    /**
     * Rows in display order, filled on a worker thread; positions into this array are the
     * positions used by playback stepping and the audio playlist.
     */
    listItem[] listItems;
    /**
     * timer drives the one-shot auto-play task, and timer1 drives the screen saver idle timer;
     * each is null while stopped.
     */
    Timer timer, timer1;
    TimerTask timerTask, timerTask1;
    TextView txtPath;
    /**
     * Request and result codes exchanged with the player, screen saver and settings activities;
     * they are compared for equality only, so each just has to differ from the others it is tested
     * against.
     */
    int VIDEO_FINISHED = 180414;
    int PLAY_PREV = 3462;
    int PLAY_RETRY = 6234;
    int PLAY_NEXT = 2643;
    int SCREEN_SAVER = 5198;
    int SETTINGS_APPLIED = 58109;
    /**
     * Row count, set once the worker thread has built listItems; playback stepping treats
     * positions at or beyond it as past the end.
     */
    int listMax;
    /**
     * Intent extra key holding the folder path to list; subfolder navigation sets it when it opens
     * a new instance.
     */
    String START_DIR = "DIR";
    String mimetype;
    ProgressDialog progress;
    /**
     * Index in listItems of the file being played, used as the origin for next, previous and
     * retry.
     */
    int selectedPosition;
    /**
     * True between a touch going down and coming up on the list.
     */
    boolean NoScrollUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_selector);
        // The loading dialog stays up until the worker thread in loadMediaList, or loadWeb, sends
        // a message to handler.
        progress =  new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.show();
        listView = getListView();
        listView.setTextFilterEnabled(true);

        // The idle timer begins here, so the screen saver can start even if the user never touches
        // the list.
        startTimer1(); //screen saver timer

        loadMediaList();

        // Register to receive message.
        IntentFilter messageFilter = new IntentFilter();
        // The three actions are handled by mMessageReceiver, which steps through the list without
        // a tap from the user.
        messageFilter.addAction("aamedia-next");
        messageFilter.addAction("aamedia-next-auto");
        messageFilter.addAction("aamedia-prev");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, messageFilter);
    }

    /**
     * Works out which folder to show, fills listItems on a background thread, and installs the
     * list's touch, long-press and click handlers.
     */
    private void loadMediaList() {

        // The empty default means that without extras the storage roots are listed. If extras
        // exist but lack START_DIR, getString gives null, the else branch below runs with dir
        // still null, and the activity closes.
        String lPath = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lPath = extras.getString(START_DIR);
            if (lPath != null) {
                // A request for /storage/emulated is redirected to its /0 child when that child
                // exists as a directory, so the list opens on the primary user's storage rather
                // than its parent.
                if (lPath.toLowerCase().equals("/storage/emulated")){
                    File tempf = new File("/storage/emulated/0");
                    if (tempf.exists() && tempf.isDirectory()){
                        lPath = "/storage/emulated/0";
                    } else {
                        lPath = "/storage/emulated";
                    }
                }
                // dir is set only when the path names an existing directory; otherwise it stays
                // null and the error path below closes the activity.
                File tempDir = new File(lPath);
                if (tempDir.isDirectory()){
                    dir = tempDir;
                }
            }
        }

        txtPath = findViewById(R.id.txtPath);

        // Only an empty path selects the roots view; a null path or a real folder path both take
        // the else branch.
        if(lPath != null && lPath.isEmpty()) {
            setTitle("");
            txtPath.setText(lPath);

            new Thread(new Runnable() {
                public void run() {
                    // These four fixed roots go through the same filter as folder contents, so
                    // missing entries and hidden names are dropped there.
                    File systemSD[] = {new File("/"), new File("/mnt"), new File("/storage"), new File("/sdcard")};
                    ArrayList<File> listdir = filter(systemSD);
                    listItems = new listItem[listdir.size()];
                    for (int i = 0; i < listdir.size(); i++) {
                        listItems[i] = new listItem();
                        // Drops one trailing slash or backslash from the name so the label shows
                        // no separator.
                        if (listdir.get(i).getName().endsWith("/") || listdir.get(i).getName().endsWith("\\")) {
                            String lName = listdir.get(i).getName();
                            listItems[i].name = lName.substring(0, listdir.get(i).getName().length() - 1);
                        } else {
                            listItems[i].name = listdir.get(i).getName();
                        }
                        // A root such as / has an empty name, so its label is set to / to keep the
                        // row readable.
                        if (listItems[i].name.isEmpty()) listItems[i].name = "/";
                        listItems[i].url = listdir.get(i).getPath();
                        // Folders get the folder icon; files get the icon that GetIcon picks from
                        // the file name.
                        if (listdir.get(i).isDirectory()) {
                            listItems[i].icon = getResources().getDrawable(R.drawable.ic_folder);
                        } else {
                            listItems[i].icon = getResources().getDrawable(GetIcon.VideoIconID(listdir.get(i).getName()));
                        }
                    }
                    // This sorts listItems in place after the list was built and before the list
                    // view gets it, so the rows show the order that every later lookup by position
                    // (selectedPosition, AutoPlayNext, AutoPlayPrev, playSvcAudio) indexes.
                    sort(listItems);
                    // setAdapter must run on the UI thread, so only the adapter is built here and
                    // the attach is posted through runOnUiThread.
                    listAdapterObject = new ListAdapter(getBaseContext(), listItems);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(listAdapterObject);
                        }
                    });
                    // listMax is assigned after the adapter is posted; stepping code reads it
                    // together with listItems.
                    listMax = listItems.length;
                    // Dismisses the loading dialog through handler on the thread that created it,
                    // since this runs on the worker thread.
                    handler.sendEmptyMessage(0);
                }
            }).start();
        } else {
            if (dir == null || !dir.canRead()) {
                Toasts.ShowToast(getBaseContext(), "Error reading directory.", Toast.LENGTH_LONG);
                stoptimertask();
                finish();
                return;
            }
            setTitle(dir.getPath());
            String displayPath = dir.getPath();
            if(displayPath.isEmpty()) displayPath = dir.getName();
            txtPath.setText(displayPath);

            new Thread(new Runnable() {
                public void run() {
                    // Same row building as the roots branch, over the children of dir; names here
                    // are never replaced with a slash when empty.
                    ArrayList<File> listdir = filter(dir.listFiles());
                    listItems = new listItem[listdir.size()];
                    for (int i = 0; i < listdir.size(); i++) {
                        listItems[i] = new listItem();
                        if (listdir.get(i).getName().endsWith("/") || listdir.get(i).getName().endsWith("\\")) {
                            String lName = listdir.get(i).getName();
                            listItems[i].name = lName.substring(0, listdir.get(i).getName().length() - 1);
                        } else {
                            listItems[i].name = listdir.get(i).getName();
                        }
                        listItems[i].url = listdir.get(i).getPath();
                        if (listdir.get(i).isDirectory()) {
                            listItems[i].icon = getResources().getDrawable(R.drawable.ic_folder);
                        } else {
                            listItems[i].icon = getResources().getDrawable(GetIcon.VideoIconID(listdir.get(i).getName()));
                        }
                    }
                    sort(listItems);
                    listAdapterObject = new ListAdapter(getBaseContext(), listItems);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(listAdapterObject);
                        }
                    });
                    listMax = listItems.length;
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }

        // A secondary-button press on the list closes the activity, and any touch down restarts
        // the idle timer. Returning false lets the list still deliver click and long-click events.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                        stoptimertask();
                        finish();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NoScrollUpdate = true;
                    resetTimer1();  // reset screen saver timer
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    NoScrollUpdate = false;
                }
                //Returning false means that the callbacks of  the onClick & onLongClick events will be called
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long idx) {
                TextView txtUrl = view.findViewById(R.id.itemUrl);
                File tmpf = new File(txtUrl.getText().toString());
                if(!tmpf.isDirectory()) {
                    String fname = tmpf.getName();
                    // The extension runs from the last dot; filter only admits files whose names
                    // end in a dotted extension, so a dot is always found. For
                    // My.Movie.Part.2.mkv, fext is .mkv and ftitle becomes My Movie Part 2.
                    String fext = fname.substring(fname.lastIndexOf("."));
                    String ftitle = fname.replace(fext,"").replace(".", " ");
                    // The title is URL-encoded and the query is limited to the imdb.com site; the
                    // response is parsed in getWebData.
                    getWebData("https://www.google.com.au/search?q=" + Uri.encode(ftitle) + " site:imdb.com");
                }
                return true;
            }
        });

        // Files are played and folders open a new instance of this activity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idx) {
                TextView txtUrl = view.findViewById(R.id.itemUrl);
                File tmpf = new File(txtUrl.getText().toString());

                if(!tmpf.isDirectory()) {
                    String path = tmpf.getPath();
                    String fileExt = path.substring(path.lastIndexOf("."));
                    // The mime type comes from the extension without its dot, for example mkv for
                    // .mkv.
                    mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.replace(".",""));
                    if(!isBooleans.IsAudio(tmpf.getName())) {
                        Toasts.ShowPlayToast(getBaseContext(), tmpf.getName().replace(fileExt, ""), Toast.LENGTH_LONG);
                    }
                    stoptimertask1(); //stop screen saver timer

                    // The row id is stored as the position; AutoPlayNext, AutoPlayPrev, RetryPlay
                    // and playSvcAudio all index listItems with it.
                    selectedPosition = (int) idx;

                    Intent goMedia;
                    if(isBooleans.IsAudio(tmpf.getName())) { //Audio Files
                        // Audio opens the AudioPlay activity on a TV device or when the ATVAUD
                        // setting is on; otherwise the whole list goes to the audio service player
                        // and no result is awaited.
                        if(isBooleans.isATV(getBaseContext()) || Settings.GetSetting(getBaseContext(), "ATVAUD", false)) {
                            goMedia = new Intent(getBaseContext(), AudioPlay.class);
                        } else {
                            playSvcAudio("",tmpf.getName());
                            return;
                        }
                    } else { //Video Files
                        goMedia = new Intent(getBaseContext(), VideoPlay.class);
                    }

                    // Every player launch uses request code VIDEO_FINISHED, so its result code
                    // decides in onActivityResult whether to step back, retry, step forward or
                    // stop.
                    goMedia.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    goMedia.putExtra("VURI","file://" + tmpf.getPath());
                    goMedia.putExtra("VTITLE", tmpf.getName());
                    goMedia.putExtra("VMODE", "LocalFiles");
                    startActivityForResult(goMedia, VIDEO_FINISHED);
                } else { //Folder Navigation
                    stoptimertask1(); //stop screen saver timer
                    // The receiver is dropped before the subfolder opens, so next and previous
                    // broadcasts are handled only by the folder list in front.
                    LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mMessageReceiver); //remove messageReceiver
                    String lPath = tmpf.getPath();
                    Intent loadMedia = new Intent(MediaSelectorLocal.this, MediaSelectorLocal.class);
                    loadMedia.putExtra(START_DIR, lPath);
                    MediaSelectorLocal.this.startActivity(loadMedia);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The idle timer is stopped first on every result, so the startTimer1 calls below never
        // leave two idle timers running.
        stoptimertask1(); //stop screen saver timer
        if(requestCode == SETTINGS_APPLIED) {
            startTimer1();
            return;
        }
        // A screen saver result other than RESULT_CANCELED matches none of the branches below, so
        // the idle timer stays stopped.
        if(requestCode == SCREEN_SAVER) {
            // The screen saver was dismissed, so idle timing starts again.
            if(resultCode == RESULT_CANCELED) {
                startTimer1();
                return;
            }
        }
        // The player's result code says which way to move: PLAY_PREV steps back, PLAY_RETRY
        // replays the same file and PLAY_NEXT steps forward.
        if(requestCode == VIDEO_FINISHED && resultCode == PLAY_PREV) {
            startTimer1();
            AutoPlayPrev();
            return;
        }
        if(requestCode == VIDEO_FINISHED && resultCode == PLAY_RETRY) {
            startTimer1();
            RetryPlay();
            return;
        }
        if(requestCode == VIDEO_FINISHED && resultCode == PLAY_NEXT) {
            startTimer1();
            AutoPlayNext();
            return;
        }
        // RESULT_OK means playback ran to the end. The next file plays only when AUTOPLAY is
        // enabled, which defaults to true.
        if(requestCode == VIDEO_FINISHED && resultCode == RESULT_OK) { //PLAYBACK FINISHED
            startTimer1();
            if(Settings.GetSetting(getBaseContext(), "AUTOPLAY", true)) { //check if autoplay is enabled
                AutoPlayNext();
            }
            return;
        }
        // Any other player result, such as a cancel, only restarts idle timing.
        if(requestCode == VIDEO_FINISHED) {
            startTimer1();
        }
    }

    /**
     * Scans forward from the current row, skipping folders, and plays the first file found; at the
     * end of the list it does nothing. With selectedPosition 2 where row 3 is a folder and row 4 a
     * file, row 4 is played and becomes selectedPosition.
     */
    private void AutoPlayNext() {
        int nextPos = selectedPosition + 1;
        while(true) {
            // Reaching listMax ends the scan, so the last file has no successor and playback
            // stops.
            if(nextPos >= listMax) {
                return;
            } else {
                File tmpf = new File(listItems[nextPos].url);
                if(!tmpf.isDirectory()) {
                    selectedPosition = nextPos;
                    String path = tmpf.getPath();
                    String fileExt = path.substring(path.lastIndexOf("."));
                    mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.replace(".",""));

                    // This method can run on a timer thread, so scrolling the list and showing the
                    // toast are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(selectedPosition); // now scroll
                            if(!isBooleans.IsAudio(tmpf.getName())) {
                                Toasts.ShowPlayToast(getBaseContext(), tmpf.getName().replace(fileExt, ""), Toast.LENGTH_LONG);
                            }
                        }
                    });

                    // Idle timing is stopped while the player runs and starts again when it
                    // returns a result.
                    stoptimertask1(); //stop screen saver timer

                    Intent goMedia;
                    if(isBooleans.IsAudio(tmpf.getName())) {
                        goMedia = new Intent(getBaseContext(), AudioPlay.class);
                    } else {
                        goMedia = new Intent(getBaseContext(), VideoPlay.class);
                    }
                    goMedia.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    goMedia.putExtra("VURI","file://" + tmpf.getPath());
                    goMedia.putExtra("VTITLE", tmpf.getName());
                    goMedia.putExtra("VMODE", "LocalFiles");
                    startActivityForResult(goMedia, VIDEO_FINISHED);
                    return;
                } else {
                    nextPos += 1;
                }
            }
        }
    }

    /**
     * Mirror of AutoPlayNext, scanning backward from the current row and doing nothing once the
     * scan goes below zero.
     */
    private void AutoPlayPrev() {
        int prevPos = selectedPosition - 1;
        while(true) {
            if(prevPos < 0) {
                return;
            } else {
                File tmpf = new File(listItems[prevPos].url);
                if(!tmpf.isDirectory()) {
                    selectedPosition = prevPos;
                    String path = tmpf.getPath();
                    final String fileExt = path.substring(path.lastIndexOf("."));
                    mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.replace(".",""));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(selectedPosition); // now scroll
                            if(!isBooleans.IsAudio(tmpf.getName())) {
                                Toasts.ShowPlayToast(getBaseContext(), tmpf.getName().replace(fileExt, ""), Toast.LENGTH_LONG);
                            }
                        }
                    });

                    stoptimertask1(); //stop screen saver timer

                    Intent goMedia;
                    if(isBooleans.IsAudio(tmpf.getName())) {
                        goMedia = new Intent(getBaseContext(), AudioPlay.class);
                    } else {
                        goMedia = new Intent(getBaseContext(), VideoPlay.class);
                    }
                    goMedia.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    goMedia.putExtra("VURI","file://" + tmpf.getPath());
                    goMedia.putExtra("VTITLE", tmpf.getName());
                    goMedia.putExtra("VMODE", "LocalFiles");
                    startActivityForResult(goMedia, VIDEO_FINISHED);
                    return;
                } else {
                    prevPos -= 1;
                }
            }
        }
    }

    /**
     * Replays the file at selectedPosition without scanning, keeping the same audio or video
     * player choice as the other launch paths.
     */
    private void RetryPlay() {
        // Guards against a position left over from a list that has since changed or was never set.
        if(selectedPosition < 0 || selectedPosition >= listMax) { // out of bounds
            return;
        }

        // The extension is cut at the last dot of the stored path; files admitted by filter always
        // have one.
        String path = listItems[selectedPosition].url;
        final String fileExt = path.substring(path.lastIndexOf("."));
        mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.replace(".",""));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(selectedPosition); // now scroll
                if(!isBooleans.IsAudio(listItems[selectedPosition].url)) {
                    Toasts.ShowPlayToast(getBaseContext(), listItems[selectedPosition].name.replace(fileExt, ""), Toast.LENGTH_LONG);
                }
            }
        });

        stoptimertask1(); //stop screen saver timer

        Intent goMedia;
        // Picks the player from the stored path, so audio files go to AudioPlay and the rest to
        // VideoPlay.
        if(isBooleans.IsAudio(listItems[selectedPosition].url)) {
            goMedia = new Intent(getBaseContext(), AudioPlay.class);
        } else {
            goMedia = new Intent(getBaseContext(), VideoPlay.class);
        }
        goMedia.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        goMedia.putExtra("VURI", listItems[selectedPosition].url);
        goMedia.putExtra("VTITLE", listItems[selectedPosition].name);
        goMedia.putExtra("VMODE", "LocalFiles");
        startActivityForResult(goMedia, VIDEO_FINISHED);
    }

    /**
     * Returns, in input order, the folders and supported media files from lfile.
     */
    public ArrayList<File> filter(File[] lfile) {
        ArrayList<File> listdir = new ArrayList<>();
        for(File af : lfile) {
            if(af.isDirectory()) {
                // Folders whose names contain System Volume Information are always dropped,
                // whatever the hidden setting says.
                if(!af.getName().contains("System Volume Information")) {
                    // With SHOWHIDDEN off, which is the default, folders whose names start with a
                    // dot are left out; files are matched by extension alone.
                    if(Settings.GetSetting(getBaseContext(), "SHOWHIDDEN", false)) {
                        listdir.add(af);
                    } else {
                        if(!af.getName().startsWith(".")) {
                            listdir.add(af);
                        }
                    }
                }
            } else {
                // The name is lowercased before matching, so MOVIE.MKV and movie.mkv are both
                // listed; any other file is dropped.
                if (af.getName().toLowerCase().endsWith(".mp4") ||
                        af.getName().toLowerCase().endsWith(".mkv") ||
                        af.getName().toLowerCase().endsWith(".avi") ||
                        af.getName().toLowerCase().endsWith(".divx") ||
                        af.getName().toLowerCase().endsWith(".vob") ||
                        af.getName().toLowerCase().endsWith(".mov") ||
                        af.getName().toLowerCase().endsWith(".flv") ||
                        af.getName().toLowerCase().endsWith(".webm") ||
                        af.getName().toLowerCase().endsWith(".wmv") ||
                        af.getName().toLowerCase().endsWith(".m4v") ||
                        af.getName().toLowerCase().endsWith(".mpg") ||
                        af.getName().toLowerCase().endsWith(".mpeg") ||
                        af.getName().toLowerCase().endsWith(".3gp") ||
                        af.getName().toLowerCase().endsWith(".3g2") ||
                        af.getName().toLowerCase().endsWith(".f4v") ||
                        af.getName().toLowerCase().endsWith(".m2ts") ||
                        af.getName().toLowerCase().endsWith(".ts") ||
                        af.getName().toLowerCase().endsWith(".qt") ||
                        af.getName().toLowerCase().endsWith(".mk3d") ||
                        af.getName().toLowerCase().endsWith(".rmvb") ||    //real media
                        af.getName().toLowerCase().endsWith(".flac") ||    //Free Lossless Audio Codec
                        af.getName().toLowerCase().endsWith(".m4a") ||    //M4A audio
                        af.getName().toLowerCase().endsWith(".mp3") ||     //mp3 audio
                        af.getName().toLowerCase().endsWith(".ogg") ||     //ogg audio
                        af.getName().toLowerCase().endsWith(".wav") ||     //wav
                        af.getName().toLowerCase().endsWith(".wma")) {     //wma audio
                    listdir.add(af);
                }
            }
        }
        return listdir;
    }

    /**
     * Cancels both timers so no task fires into a finished activity, closes the dialog if it is
     * still showing, and removes the broadcast receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stoptimertask();
        stoptimertask1();
        if(progress != null && progress.isShowing() ) {
            progress.dismiss();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        finish();
    }

    /**
     * Both timers are cancelled before the activity leaves the stack, so neither the screen saver
     * nor auto-play can start afterwards.
     */
    @Override
    public void onBackPressed() {
        stoptimertask();
        stoptimertask1();
        super.onBackPressed();
        finish();
    }

    /**
     * Back from a subfolder's list, which sends no result: the screen saver timer stopped when it
     * opened starts again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        resetTimer1();
    }

    /**
     * Gives a secondary-button click outside the list the same close action as the list's touch
     * listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                stoptimertask();
                finish();
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Both next actions step forward and the prev action steps back, using the same methods that
     * player results trigger.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "aamedia-next":
                    AutoPlayNext();
                    break;
                case "aamedia-next-auto":
                    AutoPlayNext();
                    break;
                case "aamedia-prev":
                    AutoPlayPrev();
                    break;
            }
        }
    };

    /**
     * Hands the whole list to the audio service player as a playlist, with PLPOS pointing at the
     * tapped row.
     */
    void playSvcAudio(String lUri, String lTitle) {
        String[] tmplist = new String[listMax];

        for(int i = 0; i < listMax; i++) {
            // Each entry joins the name, the file URI and the row's tag with Globals.SPLTAG; the
            // list order matches listItems, so PLPOS indexes the same row.
            tmplist[i] = listItems[i].name + Globals.SPLTAG +
                    "file://" + listItems[i].url +
                    Globals.SPLTAG + listItems[i].tag;
        }
        Intent intent = new Intent(getBaseContext(), AudioPlaySvc.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("PLIST", tmplist);
        intent.putExtra("LURI", lUri);
        intent.putExtra("VTITLE", lTitle);
        intent.putExtra("PLPOS", selectedPosition);
        startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////   TIMER TASKS   /////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    public void startTimer() {
        //set a new Timer
        timer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask();
        //schedule the timer, after the first 1500ms the TimerTask will run every 5000ms
        timer.schedule(timerTask, 1500, 5000);
    }

    /**
     * The task stops its own timer before stepping, so although startTimer schedules it to repeat
     * every 5000ms after a 1500ms delay, it runs once.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                stoptimertask();
                AutoPlayNext();
            }
        };
    }

    /**
     * Cancel plus purge drops the pending task, and clearing the field lets the next start create
     * a fresh Timer, since a cancelled Timer cannot be used again.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    /**
     * Launched with request code SCREEN_SAVER, so its return is handled in onActivityResult.
     */
    public void StartScreenSaver() {
        Intent iScreenSaver = new Intent(this, ScreenSaverActivity.class);
        startActivityForResult(iScreenSaver, SCREEN_SAVER);
    }

    /**
     * The first run comes after 120000ms; the task then stops timer1, so the screen saver starts
     * only once per start of this timer.
     */
    public void startTimer1() {
        //set a new Timer
        timer1 = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask1();
        //schedule the timer, after the first 2 minutes the TimerTask will run every 3 minutes
        timer1.schedule(timerTask1, 60 * 2 * 1000, 60 * 3 * 1000);
    }

    /**
     * Runs on the Timer's own thread, stopping timer1 before launching the screen saver.
     */
    public void initializeTimerTask1() {
        timerTask1 = new TimerTask() {
            public void run() {
                stoptimertask1();
                StartScreenSaver();
            }
        };
    }

    /**
     * Safe to call repeatedly; many paths call it before starting another activity.
     */
    public void stoptimertask1() {
        //stop the timer, if it's not already null
        if (timer1 != null) {
            timer1.cancel();
            timer1.purge();
            timer1 = null;
        }
    }

    /**
     * Called on user input so the idle delay counts from the latest key press or touch.
     */
    public void resetTimer1() {
        stoptimertask1();
        startTimer1();
    }

    /**
     * Idle timing pauses while settings are open and restarts through the SETTINGS_APPLIED branch
     * of onActivityResult.
     */
    public void btnSettings_click(View view) {
        stoptimertask1(); //stop screen saver timer
        startActivityForResult(new Intent(MediaSelectorLocal.this, SettingsActivity.class), SETTINGS_APPLIED);
    }


    /**
     * Created with the activity on the main thread, so worker threads can send it an empty message
     * to dismiss the loading dialog on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(progress != null && progress.isShowing() ) {
                progress.dismiss();
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////WEB STUFF - IMDB//////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    private void getWebData(String webURL) {
        // Fetches the search page on a worker thread and builds a local HTML page of result links,
        // or falls back to opening the search URL itself.
        progress.setMessage("Loading...");
        progress.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Any failure in the request or the parsing is caught below and falls back to
                    // loadWeb with the search URL, so the user always gets a page.
                    HttpURLConnection conn = (HttpURLConnection) (new URL(webURL)).openConnection();
                    // Sends a fixed User-Agent header with the request.
                    conn.setRequestProperty("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 8.0.0)");

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String result = Streams.readStream(conn.getInputStream());

                        // Parsing needs both markers; without them the page layout is not the one
                        // expected and the raw search URL is shown instead.
                        if(result.contains(">Search Results<") &&
                                result.contains("<a class=")) {

                            // The text after the results marker is cut at each anchor start, and
                            // each piece is cut at its closing tag, leaving one anchor body per
                            // piece.
                            String seg1[] = result.split(">Search Results<");
                            String seg2[] = seg1[1].split("<a class=");
                            String htValue = "";
                            for (int i = 0; i < seg2.length; i++) {
                                String seg3[] = seg2[i].split("</a>");
                                // Keeps only anchors with an imdb.com link and a heading role that
                                // are not offsite links.
                                if(seg3[0].contains("href=\"https://www.imdb.com/") &&
                                        seg3[0].contains("role=\"heading\"") && !seg3[0].contains(".imdb.com/offsite/"))
                                {
                                    // Takes the first href value and decodes HTML entities, so an
                                    // encoded ampersand in the link becomes a plain ampersand.
                                    String htUrl = Html.fromHtml(seg3[0].split("href=\"")[1].split("\"")[0]).toString();
                                    // The heading text is decoded and then HTML-encoded again
                                    // before it is written into the page.
                                    String htTitle = TextUtils.htmlEncode(Html.fromHtml(seg3[0].split("role=\"heading\"")[1].split(">")[1].split("<")[0]).toString());
                                    // Links whose scheme is not http or https are skipped, so only
                                    // web links reach the generated onclick handlers.
                                    String htScheme = Uri.parse(htUrl).getScheme();
                                    if (htScheme == null ||
                                            !(htScheme.equalsIgnoreCase("http") || htScheme.equalsIgnoreCase("https"))) {
                                        continue;
                                    }
                                    // Each result becomes a title line and a clickable table row.
                                    // The URL goes into the JavaScript string through
                                    // jsStringContent and into the visible text HTML-encoded.
                                    String htDiv = "<hr size=1><font face=Arial size=3 color=#ffffff><b>&nbsp;" +
                                            htTitle + "</b></font><table width=\"100%\"" +
                                            " border=\"0\"" +
                                            " bgcolor=\"#111111\"" +
                                            " onMouseover=\"changeto('#444444'); this.style.cursor='hand'\"" +
                                            " onMouseout=\"changeback('#111111')\"" +
                                            " onclick=\"location.href='" + jsStringContent(htUrl) + "'\"><tr><td width=\"100%\">" +
                                            "<font face=Arial size=2 color=#ffffff>" + TextUtils.htmlEncode(htUrl) + "</td></tr></table>";
                                    htValue += htDiv;
                                }
                            }

                            // If no anchor matched, the search URL is opened directly instead of
                            // an empty page.
                            if(!htValue.isEmpty()) {
                                // The page starts with the js_html resource, which must leave the
                                // document open for the rows and closing html tag added here.
                                String page = getResources().getString(R.string.js_html);
                                page += htValue;
                                page += "</html>";
                                loadWeb(page);
                            } else {
                                loadWeb(webURL);
                            }

                        } else {
                            loadWeb(webURL);
                        }
                    } else {
                        loadWeb(webURL);
                    }
                } catch (MalformedURLException e) {
                    loadWeb(webURL);
                } catch (Exception e) {
                    loadWeb(webURL);
                }
            }
        }).start();
    }


    private static String jsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // Formats the character code as four lowercase hex digits.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Called from the fetch thread. It dismisses the dialog through handler and opens the web
     * viewer with either a URL or a whole HTML page.
     */
    private void loadWeb(String url) {
        handler.sendEmptyMessage(0);
        if(!url.isEmpty()) {
            stoptimertask1(); //stop screen saver timer

            Intent goMedia;
            // The viewer is started with request code VIDEO_FINISHED, so its result goes through
            // the same branches of onActivityResult as a player's.
            goMedia = new Intent(this, WebActivity.class);
            goMedia.putExtra("URL", url);
            startActivityForResult(goMedia, VIDEO_FINISHED);
        }
    }

    /**
     * Up and down on the directional pad count as activity, restarting the idle timer, and are
     * consumed here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                resetTimer1(); //RE-SET SCREEN SAVER TIMER
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                resetTimer1(); //RE-SET SCREEN SAVER TIMER
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Puts the rows in ascending name order, ignoring case, by comparing each slot with every
     * later slot and swapping when the later name is smaller. For b, A, c the first pass swaps b
     * and A, giving A, b, c.
     */
    private void sort(listItem[] fileList) {
        for (int i = 0; i < (fileList.length - 1); i++) {
            for (int u = i+1; u < fileList.length; u++) {
                if (fileList[i].name.compareToIgnoreCase(fileList[u].name) > 0) {
                    listItem lTmp = fileList[i];
                    fileList[i] = fileList[u];
                    fileList[u] = lTmp;
                }
            }
        }
    }
}
