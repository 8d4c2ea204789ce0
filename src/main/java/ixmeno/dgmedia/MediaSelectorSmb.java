/*
 * Browses an SMB share as a list of folders and media files, and starts a player for the chosen
 * item. Each directory is read on a worker thread by loadMediaList, which filters entries by
 * extension and sorts them by name. At the share root, when history exists, it adds a "Continue
 * Watching" row, then installs the adapter and listeners on the UI thread. The sorted listItems
 * array, listMax and selectedPosition are shared by the click handlers, onActivityResult and the
 * auto-play methods, which step through that array to play the next or previous file. A Timer
 * opens a screen saver after idle time; it is stopped before most launches and restarted when they
 * return.
 */
package ixmeno.dgmedia;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jcifs.Config;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import ixmeno.classes.ListAdapterT;
import ixmeno.classes.listItem;
import ixmeno.constants.Globals;
import ixmeno.functions.Files;
import ixmeno.functions.GetIcon;
import ixmeno.functions.Settings;
import ixmeno.functions.Streams;
import ixmeno.functions.Toasts;
import ixmeno.functions.Uncategorised;
import ixmeno.functions.isBooleans;
import ixmeno.services.MediaServer;

/**
 * Needs DIR, MNAME and MTIME extras; without any extras onCreate finishes at once. Results from
 * launched activities come back through the request codes held in the fields below.
 */
public class MediaSelectorSmb extends ListActivity{
    Context context;
    ProgressDialog progress;
    ListView listView;
    /**
     * Rows of the current directory in sorted display order, rebuilt on every load; positions here
     * are the positions used by selectedPosition and the auto-play methods.
     */
    listItem[] listItems;
    ListAdapterT listAdapterObject;
    String currentDirectory;
    TextView txtPath;
    /**
     * Index into listItems of the item last played or highlighted; written from worker threads and
     * read by AutoPlayNext, AutoPlayPrev, RetryPlay and playSvcAudio.
     */
    int selectedPosition;
    /**
     * Length of listItems after the last successful load, the bound for the auto-play, scroll and
     * playlist loops.
     */
    int listMax;
    /**
     * Codes for startActivityForResult: VIDEO_FINISHED, SCREEN_SAVER and SETTINGS_APPLIED are
     * request codes, while PLAY_PREV, PLAY_RETRY, PLAY_NEXT and RESULT_ERROR are compared as
     * result codes in onActivityResult.
     */
    int VIDEO_FINISHED = 180414;
    int PLAY_PREV = 3462;
    int PLAY_RETRY = 6234;
    int PLAY_NEXT = 2643;
    int RESULT_ERROR = 9999;
    int SCREEN_SAVER = 5198;
    int SETTINGS_APPLIED = 58109;
    SmbFile smbDir;
    Timer timer1;
    TimerTask timerTask1;
    NanoHTTPD webServer;
    /**
     * Name of the folder just left when going up; after the parent loads, scrollToItem highlights
     * it. An empty string means no scrolling.
     */
    String lastDirectory = "";
    /**
     * Resume target from the launching intent; cleared after the first listing that has a resume
     * time, so later loads don't replay it.
     */
    String resumeName;
    String resumeTime;
    /**
     * MIME type derived from the extension of the file most recently chosen for playback.
     */
    String mimetype;

    /**
     * Stops the server only when isAlive reports it running, and drops the reference in any case
     * so StartServer makes a fresh one.
     */
    private void StopServer() {
        if (webServer != null){
            if (webServer.isAlive()){
                webServer.closeAllConnections();
                webServer.stop();
            }
            webServer = null;
        }
    }

    /**
     * Creates and starts the server; an IOException from start is not reported and the activity
     * carries on.
     */
    private void StartServer(){
        webServer = new MediaServer(8098);
        try{
            webServer.start();
        }
        catch(IOException e){
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_selector);
        context = this;
        listView = getListView();
        listView.setTextFilterEnabled(true);
        txtPath = findViewById(R.id.txtPath);
        Bundle bund = getIntent().getExtras();
        if (null != bund){
            currentDirectory = bund.getString("DIR");
            resumeName= bund.getString("MNAME");
            resumeTime = bund.getString("MTIME");
            StartServer();
        }
        else{
            finish();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                loadMediaList(currentDirectory);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stoptimertask1();
        if (progress != null){
            if (progress.isShowing()){
                progress.dismiss();
            }
        }
        StopServer();
        finish();
    }

    /**
     * Clears the list on the UI thread, then lists Dir on a separate thread; used both to enter a
     * folder and to go up.
     */
    private void loadList(final String Dir){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dropping the adapter empties the visible rows while the new directory is read
                // over the network.
                listAdapterObject = null;
                listView.invalidateViews();
                listView.setAdapter(null);
                new Thread(new Runnable() {
                    public void run() {
                        loadMediaList(Dir);
                    }
                }).start();
            }
        });
    }

    /**
     * Built during construction on the main thread, so messages sent from worker threads run
     * there; any message just dismisses the progress dialog, which is why callers send empty
     * messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }
    };

    /**
     * Runs on a worker thread: shows a progress dialog, resolves smbPath, builds and sorts the
     * rows, installs the adapter and then the click, long-click and touch listeners. A login
     * failure opens settings and finishes. Other failures while resolving the path finish the
     * activity, while failures while reading the directory only show a toast.
     */
    private void loadMediaList(String smbPath){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress = new ProgressDialog(context);
                progress.setMessage("Loading...");
                progress.show();
            }
        });
        this.startTimer1(); //start screen saver timer
        Config.registerSmbURLHandler();
        this.currentDirectory = smbPath;
        try{
            // smbDir is replaced only when the path is a directory; otherwise the earlier smbDir
            // is the one listed below.
            SmbFile tempFile = new SmbFile(smbPath);
            if (tempFile.isDirectory()){
                this.smbDir = tempFile;
            }
        }
        catch (SmbAuthException ae){
            // A bad login sends the user to settings to fix credentials and closes this browser.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasts.ShowToast(getBaseContext(), "Invalid username or password", 3000);
                }
            });
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
            return;
        }
        catch (SmbException e){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasts.ShowToast(getBaseContext(), "Error reading server directory.", 3000);
                }
            });
            finish();
            return;
        }
        catch (MalformedURLException e){
            finish();
            return;
        }
        catch (Exception e){
            finish();
            return;
        }
        String tmpDir = Uncategorised.convertSmbFileToFile(smbDir.getPath());
        if(tmpDir.isEmpty()){
            tmpDir = smbDir.getName();
        }
        ShowDirText(tmpDir.replace("smb://","//"));
        try {
            // canRead is another server call; a false result or an SmbException ends this load
            // with a toast and the dialog dismissed.
            if (!smbDir.canRead()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasts.ShowToast(getBaseContext(), "Error reading server directory.", 3000);
                    }
                });
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (SmbException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasts.ShowToast(getBaseContext(), "Error reading server directory.", 3000);
                }
            });
            handler.sendEmptyMessage(0);
            return;
        }
        try {
            // listFiles returns every entry; filter keeps only folders and recognised media files.
            ArrayList<SmbFile> fSearchArray = filter(smbDir.listFiles());
            // One extra slot is kept for the Continue Watching row only at the share root with a
            // non-empty history; the same test is repeated below and both must agree, or the extra
            // slot stays null or the row falls outside the array.
            if (isRoot() && hasRecents()){
                listItems =new listItem[fSearchArray.size() + 1];
            }else{
                listItems =new listItem[fSearchArray.size()];
            }
            for(int i=0;i<fSearchArray.size();i++) {
                listItems[i] = new listItem();
                // jcifs folder names end in "/" (a backslash is checked too); the trailing
                // separator is cut for display, so "Movies/" shows as "Movies", while url keeps
                // the full path.
                if (fSearchArray.get(i).getName().endsWith("/") || fSearchArray.get(i).getName().endsWith("\\")){
                    listItems[i].name =fSearchArray.get(i).getName().substring(0, fSearchArray.get(i).getName().length() -1);
                }else{
                    listItems[i].name = fSearchArray.get(i).getName();
                }
                listItems[i].url = fSearchArray.get(i).getPath();
                // isDirectory is one more server call per entry; folders get the folder icon,
                // files an icon chosen from the file name.
                if (fSearchArray.get(i).isDirectory()) {
                    listItems[i].icon = getResources().getDrawable(R.drawable.ic_folder);
                }else{
                    listItems[i].icon = getResources().getDrawable(GetIcon.VideoIconID(fSearchArray.get(i).getName()));
                }
            }
            if (isRoot() && hasRecents()){
                // The recent row has the fixed url "recent", which the click and long-click
                // handlers test for instead of opening an SMB path.
                listItems[fSearchArray.size()] = new listItem();
                listItems[fSearchArray.size()].name = "Continue Watching";
                listItems[fSearchArray.size()].url = "recent";
                listItems[fSearchArray.size()].icon = getResources().getDrawable(R.drawable.ic_folder);
            }

            // The array is sorted before the adapter gets it, so the rows show the sorted order.
            // listMax and every later index (selectedPosition, AutoPlayNext/Prev, playSvcAudio)
            // refer to that order.
            sort(listItems); //sort folders and files
            listAdapterObject = new ListAdapterT(getBaseContext(), listItems, this);
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  listView.setAdapter(listAdapterObject);
                                  listView.setTextFilterEnabled(true);
                                  listView.requestFocus();
                              }
            });
            // Counts the recent row too when it is present.
            listMax = listItems.length;
            // Set only when going up; the match in scrollToItem is exact and case-sensitive,
            // unlike the resume match below.
            if (lastDirectory.isEmpty() == false) {
                scrollToItem(lastDirectory);
            }
            // Dismisses the dialog once the list is ready, before any resume playback starts.
            handler.sendEmptyMessage(0);
            // Resume mode applies when the launching intent carried both MNAME and MTIME. The
            // first entry whose name matches, ignoring case, is selected, removed from the recent
            // list and replayed at the saved time, once: resumeName is then cleared.
            if (resumeName != null && !resumeName.isEmpty()){
                if (resumeTime != null && !resumeTime.isEmpty()){
                    for (int i=0;i<listItems.length;i++){
                        if (listItems[i].name.toLowerCase().equals(resumeName.toLowerCase())){
                            selectedPosition = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(selectedPosition);
                                }
                            });
                            // Resume skips playMedia so it can pass VTIME to start at the saved
                            // position. The URL is rebuilt as currentDirectory + resumeName, which
                            // is a full path only when currentDirectory ends with "/".
                            stoptimertask1();
                            // The history entry is keyed by the same concatenated path.
                            Files.removeRecentList(this, currentDirectory + resumeName);
                            // An audio match ends the search without playback; the row is only
                            // selected and removed from history.
                            if (isBooleans.IsAudio(resumeName)){
                                break;
                            }
                            Intent intent = new Intent(getBaseContext(), VideoPlay.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("VURI", currentDirectory + resumeName);
                            intent.putExtra("VTITLE", resumeName);
                            intent.putExtra("VMODE", "SmbFiles");
                            intent.putExtra("VTIME", resumeTime);
                            startActivityForResult(intent, VIDEO_FINISHED);
                            break;
                        }
                    }
                    // Cleared whether or not a match was found, as long as a resume time was
                    // present, so no later load resumes again.
                    resumeName = null;
                }
            }
        }
        catch (SmbAuthException ae){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasts.ShowToast(getBaseContext(), "Invalid username or password", 3000);
                }
            });
            startActivity(new Intent(getBaseContext(), SettingsActivity.class));
            finish();
        }
        catch (SmbException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasts.ShowToast(getBaseContext(), "Error reading server directory.", 3000);
                }
            });
            handler.sendEmptyMessage(0);
        }
        // Listeners are set again on every load, replacing the earlier ones; both click handlers
        // read the target from the row's itemUrl text view rather than from listItems.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                final TextView smbFileUrl = v.findViewById(R.id.itemUrl);
                lastDirectory = "";
                // The recent row hands off to MediaSelectorRecent and closes this browser.
                if (smbFileUrl.getText().toString().toLowerCase().equals("recent")){
                    handler.sendEmptyMessage(0);
                    // The adapter's row id is stored as the position that AutoPlayNext,
                    // AutoPlayPrev and RetryPlay later index listItems with.
                    selectedPosition = (int) id;
                    stoptimertask1();
                    startActivity(new Intent(context, MediaSelectorRecent.class));
                    finish();
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress = new ProgressDialog(context);
                            progress.setMessage("Loading...");
                            progress.show();
                        }
                    });
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Resolving the row URL and calling isDirectory touch the network,
                                // so they run on this separate thread.
                                SmbFile selFile = new SmbFile(smbFileUrl.getText().toString());
                                if (selFile.isDirectory() == false) {
                                    handler.sendEmptyMessage(0);
                                    String url = selFile.getPath();
                                    // The extension runs from the last dot to the end of the path.
                                    // A path with no dot throws here, and the catch below reports
                                    // the error without playing anything.
                                    String fileExt = url.substring(url.lastIndexOf("."));
                                    // getMimeTypeFromExtension expects the extension without its
                                    // dot, so ".mkv" is passed as "mkv". The result is stored in a
                                    // shared field that AutoPlayNext, AutoPlayPrev and RetryPlay
                                    // overwrite in the same way.
                                    mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.replace(".",""));
                                    // The play toast shows the name without its extension, so
                                    // "Film.mkv" shows "Film"; audio files get no toast.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isBooleans.IsAudio(selFile.getName()) == false){
                                                Toasts.ShowPlayToast(getBaseContext(), selFile.getName().replace(fileExt,""), 3000);
                                            }
                                        }
                                    });
                                    // Recording the position before playback lets PLAY_NEXT and
                                    // PLAY_PREV results step from this row.
                                    selectedPosition = (int) id;
                                    stoptimertask1();
                                    // Audio plays through playMedia when isATV reports true or the
                                    // ATVAUD setting is on. Otherwise the whole listing goes to
                                    // AudioPlaySvc as a playlist starting at selectedPosition,
                                    // with an empty LURI.
                                    if (isBooleans.IsAudio(selFile.getName())){
                                        if (isBooleans.isATV(getBaseContext()) || Settings.GetSetting(getBaseContext(), "ATVAUD", false)){
                                            playMedia(selFile.getPath(), selFile.getName());
                                        }else{
                                            playSvcAudio("", selFile.getName());
                                        }
                                    }else{
                                        playMedia(selFile.getPath(), selFile.getName());
                                    }
                                } else {
                                    //this is a folder
                                    handler.sendEmptyMessage(0);
                                    stoptimertask1();
                                    // A folder is opened by reloading with its path; lastDirectory
                                    // was cleared above so no scroll target carries over.
                                    loadList(selFile.getPath());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(0);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toasts.ShowToast(getBaseContext(), "Error reading server directory.", 3000);
                                    }
                                });
                            }
                        }
                    }).start();

                }
            }
        });
        // On the recent row a long press offers to clear history; on a file it searches the web
        // for the title, and on a folder it does nothing. Returning true consumes the press so no
        // click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                final TextView smbFileUrl = v.findViewById(R.id.itemUrl);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (smbFileUrl.getText().toString().equalsIgnoreCase("recent")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Dialog d = new Dialog(context);
                                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        d.setContentView(R.layout.recnt_dialog);
                                        d.setTitle("Clear History");
                                        TextView txtTitle = d.findViewById(R.id.txtTitle);
                                        txtTitle.setText("Clear History");
                                        TextView txtName = d.findViewById(R.id.txtName);
                                        txtName.setText("Clear all watch history?");
                                        Button closebtn = d.findViewById(R.id.btncls);
                                        closebtn.requestFocus();
                                        Button deletebtn = d.findViewById(R.id.btndel);
                                        closebtn.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                d.dismiss();
                                            }

                                        });
                                        deletebtn.setText("Clear");
                                        deletebtn.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                // After clearing history the current directory is
                                                // listed again, so the rows are rebuilt from the new
                                                // history state; that load also starts a new idle
                                                // timer.
                                                Files.deleteRecentList(context);
                                                stoptimertask1();
                                                listAdapterObject = null;
                                                listView.invalidateViews();
                                                listView.setAdapter(null);
                                                new Thread(new Runnable() {
                                                    public void run() {
                                                        loadMediaList(currentDirectory);
                                                    }
                                                }).start();
                                                d.dismiss();
                                            }
                                        });
                                        d.show();
                                    }
                                });
                            } else {
                                // For a file, the search text is the name without its extension
                                // and with the remaining dots turned to spaces: "Some.Film.mkv"
                                // becomes "Some.Film" and then "Some Film". Any exception ends the
                                // thread with no feedback.
                                SmbFile selFile = new SmbFile(smbFileUrl.getText().toString());
                                if (selFile.isDirectory() == false) {
                                    String name = selFile.getName();
                                    String fileExt = name.substring(name.lastIndexOf("."));
                                    name = name.replace(fileExt, "");
                                    name = name.replace(".", " ");
                                    // Only the name is URL-encoded; the site restriction for
                                    // imdb.com is appended as it stands.
                                    getWebData("https://www.google.com.au/search?q=" + Uri.encode(name) + " site:imdb.com");
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }).start();
                return true;
            }
        });
        // When IsDexMode reports true, a secondary mouse button press acts like Back, finishing at
        // the root or going up one folder with the same steps as onBackPressed. Returning false
        // leaves the event to the list's normal handling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isBooleans.IsDexMode(getBaseContext()) && event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    if (isRoot()) {
                        handler.sendEmptyMessage(0);
                        stoptimertask1();
                        finish();
                    } else {
                        handler.sendEmptyMessage(0);
                        stoptimertask1();
                        String tmpDir = currentDirectory;
                        if (tmpDir.endsWith("/")){
                            tmpDir = tmpDir.substring(0, tmpDir.length() -1);
                        }
                        String lDir = tmpDir.substring(tmpDir.lastIndexOf('/') + 1);
                        lastDirectory = lDir;
                        loadList(currentDirectory.substring(0, currentDirectory.length() - (lDir.length()+1)));
                    }
                }
                return false;
            }
        });
    }

    private boolean isRoot(){
        final String smbHost = Settings.GetSetting(getBaseContext(), "SMBHOST","");

        String tmpDir = currentDirectory;
        if (tmpDir.endsWith("/")){
            tmpDir = tmpDir.substring(0, tmpDir.length() -1);
        }
        String lDir = tmpDir.substring(tmpDir.lastIndexOf('/') + 1);
        if (lDir.equals(smbHost) || lDir.endsWith("@" + smbHost)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        if (isRoot()){
            handler.sendEmptyMessage(0);
            stoptimertask1();
            finish();
        }else{
            handler.sendEmptyMessage(0);
            stoptimertask1();
            String tmpDir = currentDirectory;
            if (tmpDir.endsWith("/")){
                tmpDir = tmpDir.substring(0, tmpDir.length() -1);
            }
            String lDir = tmpDir.substring(tmpDir.lastIndexOf('/') + 1);
            lastDirectory = lDir;
            loadList(currentDirectory.substring(0, currentDirectory.length() - (lDir.length()+1)));
        }
    }

    /**
     * Selects the first row whose name matches exactly; no match leaves the selection as it was.
     * The UI runnable reads selectedPosition when it runs, not when it is posted.
     */
    void scrollToItem(String fName){
        for (int i = 0; i < listMax; i++){
            if (listItems[i].name.equals(fName)){
                selectedPosition = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(selectedPosition);
                    }
                });
                return;
            }
        }
    }

    /**
     * Posted to the UI thread because loadMediaList calls it from a worker thread.
     */
    public void ShowDirText(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtPath.setText(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        stoptimertask1();
        if (requestCode == SETTINGS_APPLIED) {
            startTimer1(); //start screen saver timer
            return;
        }
        if (requestCode == SCREEN_SAVER && resultCode == RESULT_CANCELED) {
            startTimer1(); //start screen saver timer
            return;
        }
        if (requestCode == VIDEO_FINISHED && resultCode == PLAY_PREV) {
            startTimer1(); //start screen saver timer
            AutoPlayPrev();
            return;
        }
        if (requestCode == VIDEO_FINISHED && resultCode == PLAY_RETRY) {
            startTimer1(); //start screen saver timer
            RetryPlay();
            return;
        }
        if (requestCode == VIDEO_FINISHED && resultCode == PLAY_NEXT) {
            startTimer1(); //start screen saver timer
            AutoPlayNext();
            return;
        }
        if (requestCode == VIDEO_FINISHED && resultCode == RESULT_OK){
            startTimer1(); //start screen saver timer
            if (Settings.GetSetting(getBaseContext(), "AUTOPLAY", true)) {
                AutoPlayNext();
            }
            return;
        }
        if (requestCode == VIDEO_FINISHED && resultCode == RESULT_ERROR) {
            startTimer1(); //start screen saver timer
            return;
        }
        if (requestCode == VIDEO_FINISHED) {
            startTimer1(); //start screen saver timer
        }
    }

    /**
     * Scans forward from selectedPosition + 1, skips folders (each checked on the server) and
     * plays the first file found; reaching listMax plays nothing. With rows [Folder, a.mkv, b.mkv]
     * and selectedPosition 1, index 2 plays b.mkv. IOExceptions are only printed.
     */
    private void AutoPlayNext(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    int index = selectedPosition + 1;
                    String url = "";
                    while(index < listMax){
                        SmbFile selFile = new SmbFile(listItems[index].url);
                        if (selFile.isDirectory() == false) {
                            selectedPosition = index;
                            url = selFile.getPath();
                            String fileExt = url.substring(url.lastIndexOf("."));
                            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.replace(".",""));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(selectedPosition);
                                    listView.smoothScrollToPosition(selectedPosition);
                                    if (isBooleans.IsAudio(selFile.getName()) == false){
                                        Toasts.ShowPlayToast(getBaseContext(), selFile.getName().replace(fileExt,""), 3000);
                                    }
                                }
                            });
                            playMedia(selFile.getPath(), selFile.getName());
                            return;
                        }else{
                            index++;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same steps as AutoPlayNext but scanning backwards from selectedPosition − 1 down to index 0.
     */
    private void AutoPlayPrev(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    int index = selectedPosition - 1;
                    String url = "";
                    while(index > -1){
                        SmbFile selFile = new SmbFile(listItems[index].url);
                        if (selFile.isDirectory() == false) {
                            selectedPosition = index;
                            url = selFile.getPath();
                            String fileExt = url.substring(url.lastIndexOf("."));
                            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.replace(".",""));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(selectedPosition);
                                    listView.smoothScrollToPosition(selectedPosition);
                                    if (isBooleans.IsAudio(selFile.getName()) == false){
                                        Toasts.ShowPlayToast(getBaseContext(), selFile.getName().replace(fileExt,""), 3000);
                                    }
                                }
                            });
                            playMedia(selFile.getPath(), selFile.getName());
                            return;
                        }else{
                            index = index - 1;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Replays listItems[selectedPosition] from its stored url and name without asking the server;
     * a position outside 0..listMax − 1 does nothing.
     */
    private void RetryPlay(){
        new Thread(new Runnable() {
            public void run() {
                int index = selectedPosition;
                String url = "";
                if (index < 0 || index >= listMax){
                    return;
                }
                url = listItems[selectedPosition].url;
                String fileExt = url.substring(url.lastIndexOf("."));
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.replace(".",""));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(selectedPosition);
                        listView.smoothScrollToPosition(selectedPosition);
                        // The audio check uses the url here, while the other paths test the file
                        // name.
                        if (isBooleans.IsAudio(listItems[selectedPosition].url) == false){
                            Toasts.ShowPlayToast(getBaseContext(), listItems[selectedPosition].name.replace(fileExt,""), 3000);
                        }
                    }
                });
                playMedia(listItems[selectedPosition].url, listItems[selectedPosition].name);
            }
        }).start();

    }

    /**
     * Chooses AudioPlay or VideoPlay from the URL and starts it with VIDEO_FINISHED, so its result
     * drives the next, previous and retry handling. NO_HISTORY keeps the player out of the back
     * stack. Called from worker threads as well as the UI thread.
     */
    void playMedia(String url, String name){
        stoptimertask1();
        Intent intent;
        if (isBooleans.IsAudio(url)){
            intent = new Intent(getBaseContext(), AudioPlay.class);
        }else{
            intent = new Intent(getBaseContext(), VideoPlay.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("VURI", url);
        intent.putExtra("VTITLE", name);
        intent.putExtra("VMODE", "SmbFiles");
        startActivityForResult(intent, VIDEO_FINISHED);
    }

    /**
     * Turns every row into name, url and tag joined by Globals.SPLTAG and passes the array with
     * PLPOS = selectedPosition. Folders and the recent row are included, so PLPOS indexes the same
     * list. Started without a result, so the idle timer stopped by the caller stays off.
     */
    void playSvcAudio(String url, String name){
        final String[] items = new String[listMax];
        for(int i=0;i<listMax;i++) {
            items[i] = listItems[i].name + Globals.SPLTAG + listItems[i].url + Globals.SPLTAG + listItems[i].tag;
        }
        Intent intent = new Intent(getBaseContext(), AudioPlaySvc.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("PLIST", items);
        intent.putExtra("LURI", url);
        intent.putExtra("VTITLE", name);
        intent.putExtra("PLPOS", selectedPosition);
        startActivity(intent);
    }

    /**
     * Settings returns through SETTINGS_APPLIED, which restarts the idle timer but does not reload
     * the list.
     */
    public void btnSettings_click(View v){
        stoptimertask1();
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, SETTINGS_APPLIED);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            this.resetTimer1();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            this.resetTimer1();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Folders are kept unless named "System Volume Information", and names containing "$" are kept
     * only when SHOWHIDDEN is on. Files are kept when their lowercased name ends in one of the
     * listed video or audio extensions. An SmbException on one entry drops just that entry.
     */
    public ArrayList<SmbFile> filter(SmbFile[] smbFiles) {
        ArrayList<SmbFile> filtered = new ArrayList<SmbFile>();
        for (SmbFile f : smbFiles) {
            try {
                if (f.isDirectory()){
                    if (f.getName().contains("System Volume Information")){
                        //ignore
                    }
                    else if (Settings.GetSetting(getBaseContext(), "SHOWHIDDEN", false)){
                        filtered.add(f);
                    }
                    else if (!f.getName().contains("$")){
                        filtered.add(f);
                    }
                }else if (f.getName().toLowerCase().endsWith(".mp4") || f.getName().toLowerCase().endsWith(".mkv") || f.getName().toLowerCase().endsWith(".avi") || f.getName().toLowerCase().endsWith(".divx") || f.getName().toLowerCase().endsWith(".vob") || f.getName().toLowerCase().endsWith(".mov") || f.getName().toLowerCase().endsWith(".flv") || f.getName().toLowerCase().endsWith(".webm") || f.getName().toLowerCase().endsWith(".wmv") || f.getName().toLowerCase().endsWith(".m4v") || f.getName().toLowerCase().endsWith(".mpg") || f.getName().toLowerCase().endsWith(".mpeg") || f.getName().toLowerCase().endsWith(".3gp") || f.getName().toLowerCase().endsWith(".3g2") || f.getName().toLowerCase().endsWith(".f4v") || f.getName().toLowerCase().endsWith(".m2ts") || f.getName().toLowerCase().endsWith(".ts") || f.getName().toLowerCase().endsWith(".qt") || f.getName().toLowerCase().endsWith(".mk3d") || f.getName().toLowerCase().endsWith(".rmvb")){
                    filtered.add(f);
                } else if (f.getName().toLowerCase().endsWith(".flac") || f.getName().toLowerCase().endsWith(".m4a") || f.getName().toLowerCase().endsWith(".mp3") || f.getName().toLowerCase().endsWith(".ogg") || f.getName().toLowerCase().endsWith(".wav") || f.getName().toLowerCase().endsWith(".wma")) {
                    filtered.add(f);
                }
            } catch (SmbException e) {
                e.printStackTrace();
            }
        }
        return filtered;
    }

    /**
     * Exchange sort in place by name, ignoring case, with folders and files ordered together; for
     * example "b.mkv", "A", "c" becomes "A", "b.mkv", "c". Cost is O(n²) comparisons.
     */
    private void sort(listItem[] items){
        int i = 0;
        int j = 0;
        listItem temp;
        // The length − 1 bound makes an empty or one-element array a no-op.
        for (i = 0; i < (items.length - 1); i++){
            for (j = i + 1; j < items.length; j++){
                if (items[i].name.compareToIgnoreCase(items[j].name) > 0) {
                    temp = items[i];
                    items[i] = items[j];
                    items[j] = temp;
                }
            }
        }
    }

    /**
     * Runs on the timer's thread; the SCREEN_SAVER result restarts the timer only when the screen
     * saver returns RESULT_CANCELED.
     */
    public void StartScreenSaver(){
        Intent i = new Intent(this, ScreenSaverActivity.class);
        startActivityForResult(i, SCREEN_SAVER);
    }

    /**
     * Synchronized together with stoptimertask1 and resetTimer1 because the timer's own thread
     * calls stoptimertask1 while the UI and worker threads also start and stop the timer.
     */
    public synchronized void startTimer1() {
        //set a new Timer
        timer1 = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask1();
        //schedule the timer, after the first 120000ms the TimerTask will run every 180000ms
        timer1.schedule(timerTask1, 120000, 180000);
    }

    /**
     * The task's first run cancels its own timer, so the repeating schedule fires once, then opens
     * the screen saver.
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
     * purge drops the cancelled tasks, and null marks that no timer is running, so repeated calls
     * are harmless.
     */
    public synchronized void stoptimertask1() {
        //stop the timer, if it's not already null
        if (timer1 != null) {
            timer1.cancel();
            timer1.purge();
            timer1 = null;
        }
    }

    /**
     * A D-pad key restarts the full initial delay through this method.
     */
    public synchronized void resetTimer1(){
        //reset the timer
        stoptimertask1();
        startTimer1();
    }

    /**
     * Reuses the progress dialog from the last load, so it needs at least one loadMediaList to
     * have run first. It fetches the search page on a worker thread and scrapes result links to
     * imdb.com pages. With any links found, it opens a page built from the js_html resource plus
     * one table per result; otherwise, or on a non-200 status or any error, it opens the search
     * URL itself.
     */
    private void getWebData(final String webURL){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setMessage("Loading...");
                progress.show();
            }
        });
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(webURL).openConnection();
                    urlConnection.setRequestProperty("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 8.0.0)");
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String strSearch = Streams.readStream(urlConnection.getInputStream());
                        // Parsing depends on literal markers: the text between the first and
                        // second "&gt;Search Results&lt;" is split at each "&lt;a class=", and
                        // each piece is cut at "&lt;/a&gt;".
                        if (strSearch.contains(">Search Results<") && strSearch.contains("<a class=")) {
                            String html = "";
                            String searchRes = strSearch.split(">Search Results<")[1];
                            String[] resultLinks = searchRes.split("<a class=");
                            for (int i = 0; i <resultLinks.length; i++){
                                String[] splitURL = resultLinks[i].split("</a>");
                                // A piece is kept only if it links to an imdb.com page, has a
                                // heading role and is not an offsite link.
                                if (splitURL[0].contains("href=\"https://www.imdb.com/") && splitURL[0].contains("role=\"heading\"") && splitURL[0].contains(".imdb.com/offsite/") == false){
                                    // The URL is the text after the first href=" up to the next
                                    // quote; the name is the text between the first "&gt;" and
                                    // "&lt;" after role="heading".
                                    String url = splitURL[0].split("href=\"")[1].split("\"")[0];
                                    String name = splitURL[0].split("role=\"heading\"")[1].split(">")[1].split("<")[0];
                                    String plainUrl = Html.fromHtml(url).toString().trim();
                                    String plainName = Html.fromHtml(name).toString();
                                    String lowerUrl = plainUrl.toLowerCase();
                                    if (!lowerUrl.startsWith("https://") && !lowerUrl.startsWith("http://")){
                                        continue;
                                    }
                                    // Each value is encoded for its context. The name and shown
                                    // URL are HTML-encoded, while the onclick URL is first escaped
                                    // for a single-quoted JavaScript string and then HTML-encoded
                                    // for the attribute.
                                    html = html + "<hr size=1><font face=Arial size=3 color=#ffffff><b>&nbsp;" + TextUtils.htmlEncode(plainName) + "</b></font><table width=\"100%\" border=\"0\" bgcolor=\"#111111\" onMouseover=\"changeto('#444444'); this.style.cursor='hand'\" onMouseout=\"changeback('#111111')\" onclick=\"location.href='" + TextUtils.htmlEncode(jsStringEscape(plainUrl)) + "'\"><tr><td width=\"100%\"><font face=Arial size=2 color=#ffffff>" + TextUtils.htmlEncode(plainUrl) + "</td></tr></table>";
                                }
                            }
                            if (html.isEmpty() == false){
                                String jsHTML = getResources().getString(R.string.js_html);
                                loadWeb(jsHTML + html + "</html>");
                            }else{
                                loadWeb(webURL);
                            }
                        }else{
                            loadWeb(webURL);
                        }
                    }else{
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

    /**
     * The backslash is escaped first so the backslashes added before quotes and line breaks are
     * not doubled again; it's becomes it\'s.
     */
    private static String jsStringEscape(String s){
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Dismisses the progress dialog, then opens WebActivity under VIDEO_FINISHED so its return
     * goes through onActivityResult; an empty URL only dismisses.
     */
    private void loadWeb(String webURL){
        handler.sendEmptyMessage(0);
        if (webURL.isEmpty() == false){
            stoptimertask1();
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("URL", webURL);
            startActivityForResult(intent, VIDEO_FINISHED);
        }
    }

    /**
     * History counts as present when recent.dat in the cache directory reads as non-null,
     * non-empty text containing at least one SPLTAG separator.
     */
    boolean hasRecents(){
        String fileContents = Files.readFile(getCacheDir().getPath() + "/" + "recent.dat");
        if (fileContents != null && fileContents.isEmpty() == false && fileContents.contains(Globals.SPLTAG)){
            return true;
        }else{
            return false;
        }
    }
}
