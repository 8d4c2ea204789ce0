/*
 * Shows a full-screen now-playing screen for audio played by AudioService and talks to that
 * service only through local broadcasts. onCreate reads the title, start position and playlist
 * from the intent extras. If the service is running, it sends them with a "start" control at once;
 * otherwise it starts the service and sends them when the service's "aservice-init" broadcast
 * arrives. While resumed, the receiver updates the title, tags, album art, pause state and seek
 * bar from "amedia-*" broadcasts, and the buttons and seek bar send "smedia-*" broadcasts back.
 * The str* fields and album_img cache what the service last sent so drawUI can refill a freshly
 * inflated layout.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ixmeno.constants.Globals;
import ixmeno.functions.Uncategorised;
import ixmeno.functions.isBooleans;
import ixmeno.services.AudioService;

public class AudioPlaySvc extends  Activity  {
    ImageButton btn_playPause;
    /**
     * Mirrors the service's play state. btnPause_click flips it before the service answers, and
     * "amedia-pause-state" or a "play"/"pause" control from the service sets it. It starts false,
     * so a new screen shows the pause icon.
     */
    boolean isPaused  = false;
    /**
     * True while the user holds the seek thumb; parseProgress skips updates then, so service
     * progress does not pull the thumb away from the finger.
     */
    boolean mDragging = false;
    int mProgress     = 0;
    SeekBar seekBar;
    TextView currentTime,durationTime;

    String audioTitle;
    /**
     * Kept from the launching intent so the "aservice-init" handler can send the same playlist and
     * start position once the service is up.
     */
    String[] playList;
    String plUrl;
    int startPos;

    TextView txtArtist, txtTrack, txtAlbum, txtYear;
    ImageView imgAlbumArt;
    /**
     * Cached tag values and art, written by the receiver and restored by drawUI after the layout
     * is inflated again.
     */
    String strArtist, strTrack, strAlbum, strYear;
    Bitmap album_img;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; fullscreen is skipped when
        // IsDexMode reports true.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!isBooleans.IsDexMode(AudioPlaySvc.this))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.audiosvc_play);

        txtArtist                    = findViewById(R.id.artist);
        txtTrack                     = findViewById(R.id.track);
        txtAlbum                     = findViewById(R.id.album);
        txtYear                      = findViewById(R.id.year);
        imgAlbumArt                  = findViewById(R.id.album_art);
        btn_playPause                = findViewById(R.id.pause);
        seekBar                      = findViewById(R.id.mediacontroller_progress);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        currentTime                  = findViewById(R.id.time_current);
        durationTime                 = findViewById(R.id.time);
        // Both times read 00:00 until the first "amedia-progress" broadcast arrives.
        currentTime.setText("00:00");
        durationTime.setText("00:00");

        if (!isPaused)
             btn_playPause.setImageResource(R.drawable.ic_media_pause);
        else btn_playPause.setImageResource(R.drawable.ic_media_play);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            audioTitle = extras.getString("VTITLE");
            startPos   = extras.getInt("PLPOS");
            playList   = extras.getStringArray("PLIST");

            // An over-long title is cut first, then the text from the last '.' on is removed:
            // "Song.mp3" becomes "Song". An 80-character title is cut to its first 70 characters,
            // so the last '.' inside those 70 decides what goes. replace drops every occurrence of
            // that suffix, so "a.mp3.mp3" becomes "a".
            if (audioTitle != null ) {
                if (audioTitle.length() > 72)
                    audioTitle = audioTitle.substring(0, 70);
                if (audioTitle.contains(".")) {
                    String xtn = audioTitle.substring(audioTitle.lastIndexOf("."));
                    audioTitle = audioTitle.replace(xtn, "");
                }
            }

            // A running service can take the playlist now: start position, then playlist, then
            // "start", the same order the "aservice-init" handler uses.
            if(Uncategorised.checkServiceRunning(AudioPlaySvc.this, AudioService.class)) {
                sendMediaStartPos(startPos);
                sendPlaylist(playList);
                sendMediaControl("start");
            } else {
                // the service announces itself with "aservice-init" once it is up
                Intent startIntent = new Intent(AudioPlaySvc.this, AudioService.class);
                startIntent.setAction("start_service");
                startService(startIntent);
            }

            // Only the title is known at launch; artist, album and year stay blank until the
            // service broadcasts them.
            strArtist            = "";
            strTrack             = audioTitle;
            strAlbum             = "";
            strYear              = "";
            txtArtist.setText(strArtist);
            txtTrack.setText(strTrack);
            txtAlbum.setText(strAlbum);
            txtYear.setText(strYear);
        } else {
            // Without extras, only the "main" action redraws from the cached fields and asks the
            // service for fresh info; any other intent keeps the layout inflated above.
            if (getIntent().getAction() != null)
                if (getIntent().getAction().equals("main"))
                    drawUI();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        drawUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered in onResume and removed here, so the screen reacts to the
        // service only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("aservice-init");
        messageFilter.addAction("amedia-playlist");
        messageFilter.addAction("amedia-title");
        messageFilter.addAction("amedia-controls");
        messageFilter.addAction("amedia-pause-state");
        messageFilter.addAction("amedia-progress");
        messageFilter.addAction("activity-close");
        messageFilter.addAction("amedia-album");
        messageFilter.addAction("amedia-artist");
        messageFilter.addAction("amedia-year");
        messageFilter.addAction("amedia-art-bmp");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(messageFilter));
    }

    /**
     * drawUI rebuilds the layout for the new configuration in place of recreating the activity;
     * Android calls this method only for changes the manifest declares as handled.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawUI();
    }

    /**
     * Re-inflating replaces every view, so each view field and the seek listener must be looked up
     * and attached again, or they would point at detached views. Text and art come from the cached
     * fields, and the closing sendRequestUpdate asks the service to broadcast its current state.
     */
    private void drawUI() {
        setContentView(R.layout.audiosvc_play);
        txtArtist               = findViewById(R.id.artist);
        txtTrack                = findViewById(R.id.track);
        txtAlbum                = findViewById(R.id.album);
        txtYear                 = findViewById(R.id.year);
        imgAlbumArt             = findViewById(R.id.album_art);
        btn_playPause           = findViewById(R.id.pause);
        seekBar                 = findViewById(R.id.mediacontroller_progress);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        currentTime             = findViewById(R.id.time_current);
        durationTime            = findViewById(R.id.time);
        currentTime.setText("00:00");
        durationTime.setText("00:00");
        if (!isPaused)
             btn_playPause.setImageResource(R.drawable.ic_media_pause);
        else btn_playPause.setImageResource(R.drawable.ic_media_play);

        txtArtist.setText(strArtist);
        txtTrack.setText(strTrack);
        txtAlbum.setText(strAlbum);
        txtYear.setText(strYear);
        if (album_img !=null)
            imgAlbumArt.setImageBitmap(album_img);
        sendRequestUpdate();
    }

    /**
     * Active only between onResume and onPause. Each action updates both the cached field and its
     * view, keeping drawUI's cache in step with the screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            switch (action) {
                // The service has just started after onCreate launched it; playback begins from
                // the fields saved at launch.
                case "aservice-init":
                    sendMediaStartPos(startPos);
                    sendPlaylist(playList);
                    sendMediaControl("start");
                    break;
                case "amedia-title":
                    audioTitle = intent.getStringExtra("amedia-title");
                    strTrack = audioTitle;
                    txtTrack.setText(strTrack);
                    break;
                case "amedia-controls":
                    parseControls(intent.getStringExtra("control"));
                    break;
                case "amedia-progress":
                    parseProgress(intent.getStringExtra("amedia-progress"));
                    break;
                case "amedia-pause-state":
                    isPaused = intent.getBooleanExtra("amedia-pause-state", false);
                    if (!isPaused)
                        btn_playPause.setImageResource(R.drawable.ic_media_pause);
                    else
                        btn_playPause.setImageResource(R.drawable.ic_media_play);
                    break;
                case "activity-close":
                    finish();
                    break;
                case "amedia-album":
                    strAlbum = intent.getStringExtra("amedia-album");
                    txtAlbum.setText(strAlbum);
                    break;
                case "amedia-artist":
                    strArtist = intent.getStringExtra("amedia-artist");
                    txtArtist.setText(strArtist);
                    break;
                case "amedia-year":
                    strYear = intent.getStringExtra("amedia-year");
                    txtYear.setText(strYear);
                    break;
                case "amedia-art-bmp":
                    // The bitmap is kept in album_img so drawUI can show it again after a
                    // re-inflate.
                    album_img = intent.getParcelableExtra("amedia-art-bmp");
                    imgAlbumArt.setImageBitmap(album_img);
                    break;
            }
        }
    };

    /**
     * The position is in seek bar units, the same units as the position and max the service sends
     * in "amedia-progress".
     */
    private void sendMediaSeek(int new_position) {
        Intent intent = new Intent("smedia-seek");
        intent.putExtra("smedia-seek", new_position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendMediaStartPos(int pos) {
        Intent intent = new Intent("smedia-start-pos");
        intent.putExtra("smedia-start-pos", pos);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The command goes in the "control" extra; the values sent from this screen are start, play,
     * pause, next, prev, ffwd and rrwd.
     */
    private void sendMediaControl(String Control) {
        Intent intent = new Intent("smedia-controls");
        intent.putExtra("control", Control);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendPlaylist(String[] PlayList) {
        Intent intent = new Intent("smedia-playlist");
        intent.putExtra("playlist", PlayList);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Carries no extras; it asks the service to broadcast its current info again.
     */
    private void sendRequestUpdate() {
        Intent intent = new Intent("smedia-info-update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendPlaylistURL(String url) {
        Intent intent = new Intent("smedia-playlist-url");
        intent.putExtra("playlist", url);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The icon and isPaused change before the service replies, so the button flips at once; a
     * later pause-state or control broadcast from the service overrides it.
     */
    public void btnPause_click(View view) {
        if (!isPaused) {
            isPaused = true;
            btn_playPause.setImageResource(R.drawable.ic_media_play);
            sendMediaControl("pause");
        } else {
            isPaused = false;
            btn_playPause.setImageResource(R.drawable.ic_media_pause);
            sendMediaControl("play");
        }
    }

    public void btnNext_click(View view) {
        sendMediaControl("next");
    }

    public void btnPrev_click(View view) {
        sendMediaControl("prev");
    }

    public void btnFwd_click(View view) {
        sendMediaControl("ffwd");
    }

    public void btnRew_click(View view) {
        sendMediaControl("rrwd");
    }

    /**
     * Handles "play" and "pause" from the service; other values and null or empty strings leave
     * the state unchanged.
     */
    void parseControls(String control) {
        if (control == null || control.isEmpty())
            return;
        switch(control) {
            case "play":
                isPaused = false;
                btn_playPause.setImageResource(R.drawable.ic_media_pause);
                break;
            case "pause":
                isPaused = true;
                btn_playPause.setImageResource(R.drawable.ic_media_play);
                break;
        }
    }

    // progress format: position, max, current time, duration, joined by Globals.SPLTAG
    void parseProgress(String prog) {
    // A null string throws at isEmpty and ends in the empty catch, leaving the display unchanged.
    try {
        if (prog.isEmpty())
            return;
        if (seekBar == null || currentTime == null || durationTime == null)
            return;
        if (!mDragging) {
            // split reads Globals.SPLTAG as a regular expression. For position 30, max 200,
            // "00:30" and "03:20", the bar gets max 200 and progress 30, and the labels show 00:30
            // and 03:20.
            final String[] parts = prog.split(Globals.SPLTAG);
            runOnUiThread(new Runnable() {
                public void run() {
                    // Max is set before progress because the bar clamps progress to its current
                    // max: progress 150 against an old max of 100 would stick at 100.
                    seekBar.setMax(Integer.valueOf(parts[1]));
                    seekBar.setProgress(Integer.valueOf(parts[0]));
                    currentTime.setText(parts[2]);
                    durationTime.setText(parts[3]);
                    // A duration of "00:00" hides the bar and both labels, and any other duration
                    // shows them again; currentTime's visibility picks which check runs, so the
                    // three views switch together.
                    if (currentTime.getVisibility() == View.VISIBLE) {
                        if (parts[3].equals("00:00")) {
                            seekBar.setVisibility(View.GONE);
                            currentTime.setVisibility(View.GONE);
                            durationTime.setVisibility(View.GONE);
                        }
                    } else if (currentTime.getVisibility() == View.GONE) {
                        if (!parts[3].equals("00:00")) {
                            seekBar.setVisibility(View.VISIBLE);
                            currentTime.setVisibility(View.VISIBLE);
                            durationTime.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    } catch(Exception e) {
    }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
        }
        // The seek is sent once, when the finger lifts, using the bar's final progress; mDragging
        // is cleared first so later progress broadcasts move the bar again.
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            mProgress = bar.getProgress();
            sendMediaSeek(mProgress);
        }
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                if (mDragging) {
                }
            }
        }
    };

}
