/*
 * Plays one video or stream URI full screen with LibVLC, sizes the video surfaces to fit the
 * screen, and returns a result code that tells the calling activity what to play next. onCreate
 * reads the intent extras, rewrites playlist placeholders in the path and shows a buffering
 * dialog. drawUI then inflates the layout, builds the MediaControl bar and posts createPlayer,
 * which builds LibVLC, the MediaPlayer and the video output and starts playback. Player events,
 * key presses and touch gestures then drive seeking, resuming, subtitles and layout. releasePlayer
 * tears playback down, and the recorded position and duration feed the saved resume entries.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoRepositoryCallbackAdapter;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoRepository;
import androidx.window.layout.WindowLayoutInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.HWDecoderUtil;

import ixmeno.classes.MediaControl;
import ixmeno.constants.Globals;
import ixmeno.functions.Files;
import ixmeno.functions.Settings;
import ixmeno.functions.Toasts;
import ixmeno.functions.Uncategorised;
import ixmeno.functions.httpData;
import ixmeno.functions.isBooleans;

public class VideoPlay extends Activity implements IVLCVout.Callback, MediaControl.MediaPlayerControl, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Both paths start as the literal text "null" and are replaced from the extras;
     * Bundle.getString returns null when a key is absent, so either can still end up null.
     */
    private String mFilePath = "null";
    private String mAudPath = "null";
    private String videoTitle;
    private String videoMode;
    private String videoTime;
    private String streamTitle;
    /**
     * lastPlayed and lastTime hold the saved file name and resume time in ms; the first Playing
     * event seeks to lastTime when the current file name equals lastPlayed.
     */
    private String lastPlayed;
    private int lastTime = 0;
    /**
     * Last title shown in a now-playing toast, compared against new metadata and
     * Globals.CurrentPlaying so a title is toasted only once.
     */
    private String loadedTitle = "";
    private ProgressDialog progress;
    /**
     * True from just before play() in createPlayer until releasePlayer; the MediaPlayerControl
     * methods and most key handling do nothing while it is false.
     */
    boolean playerLoaded = false;
    boolean isPlaying = true;
    boolean subsDisabled = false;
    /**
     * Marks that the first Playing event of the current player has run its one-time resume seek;
     * releasePlayer clears it so a rebuilt player resumes again.
     */
    boolean HasLoaded = false;
    private boolean forceAdDisp;
    /**
     * Set once onNewVideoLayout reports a non-zero size and never cleared; until then updateView
     * sizes the view with setSize instead of the full layout path.
     */
    boolean vLayoutCalled = false;

    /**
     * Result codes handed back through setResult when the user asks for the next or previous item.
     */
    int PLAY_PREV = 3462;
    int PLAY_NEXT = 2643;
    boolean IsFullScreen = true;

    private SurfaceView mSurface;
    private SurfaceView mSurfaceSubtitles;
    private SurfaceHolder holder;
    private LibVLC libvlc;
    private MediaPlayer mMediaPlayer = null;
    private MediaControl controller;
    private long mediaPlayPosition = 0;
    /**
     * Position and length in ms; the position is refreshed by TimeChanged, getCurrentPosition,
     * seekTo and the close paths, the length is read once on the first Playing event, and both
     * feed savePlayState and saveRecent.
     */
    private int mediaPlayCurrent = 0;
    private int mediaPlayDuration = 0;

    private FrameLayout mVideoSurfaceFrame = null;
    /**
     * Coded frame size, visible size and sample aspect ratio as last reported by LibVLC;
     * updateView scales these to the window.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;

    /**
     * Size given to the subtitle surface by SetSubTitle, taken from the last layout pass.
     */
    private int mSubWidth = 0;
    private int mSubHeight = 0;

    /**
     * Current scaling mode, one of the SURFACE_ constants below, picked in updateView from the
     * VIEWTYPE setting.
     */
    private int surfaceMode = 0;
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    private static final int SURFACE_FIT_HORIZONTAL = 6;
    private static final int SURFACE_FIT_VERTICAL = 7;

    private IVLCVout vout;
    /**
     * The listener reaches the activity through a WeakReference taken here at construction.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    private IMedia.EventListener mediaEventListener = new MediaEventListener();
    private AudioManager audioManager = null;

    private TextView mInfo;
    private int mAudioMax;
    /**
     * Touch action codes: TOUCH_NONE is set on ACTION_DOWN, and the first gesture that acts locks
     * mTouchAction to its own code until the next ACTION_DOWN.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;
    boolean mEnableBrightnessGesture = true;

    /**
     * mTouchX, mTouchY and mVol hold the raw touch point and stream volume captured at
     * ACTION_DOWN; every move is measured from these.
     */
    private int mTouchAction;
    private float mTouchX;
    private float mTouchY;
    private float mVol;

    /**
     * mFormatter writes into mFormatBuilder, which stringForTime clears before each use.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    /**
     * timer hides the info overlay, timer1 polls the live title, and timer2 only cancels itself
     * when it fires.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Timer timer1;
    private TimerTask timerTask1;
    private Timer timer2;
    private TimerTask timerTask2;
    String bandWidth;
    /**
     * Version text put into the playlist path and the user agent; onCreate replaces the default
     * for playlist paths.
     */
    String ffVer = "56.0";
    /**
     * GUID put in place of [SGUID] in a playlist path.
     */
    String pstreamID = "";
    boolean mCanSeek = true;
    private boolean gestureEnabled = false;
    private boolean mIsFirstBrightnessGesture = true;
    private boolean isLocalVpn = false;
    WindowInfoRepositoryCallbackAdapter windowInfoRepository;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen flags and the no-title feature are set before any content view exists; the
        // content view itself is created in drawUI.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (!isBooleans.IsDexMode(this)) { getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); }

        initFoldable();

        Bundle b = getIntent().getExtras();
        if(b!=null) {
            mFilePath = b.getString("VURI");
            mAudPath = b.getString("AURI");
            videoTitle = b.getString("VTITLE");
            videoMode = b.getString("VMODE");
            videoTime = b.getString("VTIME");
            streamTitle = b.getString("STREAMTITLE");
            isLocalVpn = b.getBoolean("LOCALVPN");

            // Placeholder rewriting happens only in PlayList mode and only when [SGUID] is
            // present; otherwise [DGUID] and [DVER] stay in the path untouched.
            if(mFilePath!=null && videoMode!=null && videoMode.equals("PlayList") && mFilePath.contains("[SGUID]")) {
                pstreamID = UUID.randomUUID().toString();
                mFilePath = mFilePath.replace("[SGUID]", pstreamID);
                mFilePath = mFilePath.replace("[DGUID]", UUID.randomUUID().toString());

                // nextInt(25) gives 0 to 24, so the version is one of 46.0 to 70.0; a draw of 12
                // yields "58.0".
                ffVer = (new Random().nextInt(25) + 46) + ".0";
                mFilePath = mFilePath.replace("[DVER]", ffVer);
            }

            // The untrimmed title is published globally and kept in loadedTitle before the display
            // copy below is shortened.
            Globals.CurrentPlaying = videoTitle;
            loadedTitle = videoTitle;

            if(videoTitle!=null) {
                // Titles over 72 characters are cut to their first 70; a title of exactly 71 or 72
                // characters is kept whole.
                if (videoTitle.length() > 72) { videoTitle = videoTitle.substring(0, 70); }
                if (videoTitle.contains(".")) {
                    // Everything from the last dot on is treated as an extension, and replace
                    // drops every occurrence of it; "Show.ep1.mkv" becomes "Show.ep1".
                    String fileExt = videoTitle.substring(videoTitle.lastIndexOf("."));
                    videoTitle = videoTitle.replace(fileExt, "");
                }
            }

            forceAdDisp = Settings.GetSetting(this,"FORCEAD", true);
            lastPlayed = Settings.GetSetting(this,"LASTPLAY", "null");
            lastTime = Settings.GetSetting(this,"LASTTIME", 0);

            // The dialog stays up until the first TimeChanged event or releasePlayer cancels it.
            progress = new ProgressDialog(this);
            progress.setMessage("Buffering...");
            progress.show();

            // In DeX mode onResume returns early, so the player UI is built here, once.
            if(isBooleans.IsDexMode(this)){ drawUI(); }
        } else {
            finish(); //No data
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);
        // Re-runs layout so the surfaces follow the new window size and orientation.
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer2 is stopped and the play state saved before releasePlayer; releasePlayer only
        // stops the MediaPlayer, so it is freed separately afterwards.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stoptimertask2();
        savePlayState();
        releasePlayer();
        if (mMediaPlayer != null) { mMediaPlayer.release(); }
    }

    @Override
    public void onPause() {
        super.onPause();

        // In DeX mode playback keeps running while the activity is paused.
        if(isBooleans.IsDexMode(this)){
            return;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // After releasePlayer the stopped MediaPlayer stays referenced; the next createPlayer
        // frees it before building a new one.
        if (mMediaPlayer != null) {
            savePlayState();
            releasePlayer();
        }
        Uncategorised.toggleFullscreen(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isBooleans.IsDexMode(this)){
            return;
        }

        // Outside DeX mode each resume rebuilds the layout and a fresh player, which restarts
        // playback.
        drawUI();
    }

    @SuppressWarnings("deprecation")
    private void drawUI() {
        if (!isBooleans.IsDexMode(this)) { getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); }

        // setContentView replaces all views, so every call gets new surfaces, a new controller and
        // new listeners.
        setContentView(R.layout.media_play);
        mInfo = findViewById(R.id.player_overlay_info);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        //Start Video Player:
        mSurface = findViewById(R.id.videoSurface);
        holder = mSurface.getHolder();
        mVideoSurfaceFrame = findViewById(R.id.videoSurfaceContainer);

        mSurfaceSubtitles = findViewById(R.id.subSurface);
        mSurfaceSubtitles.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceSubtitles.setZOrderMediaOverlay(true);

        controller = new MediaControl(this);
        // The first listener goes with the next button and returns PLAY_NEXT, the second returns
        // PLAY_PREV; both remove the recent entry before closing.
        controller.setPrevNextListeners(new View.OnClickListener() {
            public void onClick(View v) {
                playerLoaded = false;
                setResult(PLAY_NEXT);
                removeRecent();
                if (mMediaPlayer != null) { releasePlayer(); }
                finish();
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                playerLoaded = false;
                setResult(PLAY_PREV);
                removeRecent();
                if (mMediaPlayer != null) { releasePlayer(); }
                finish();
            }
        });

        subsDisabled = Settings.GetSetting(this,"DISABLESUBS", false);
        gestureEnabled = Settings.GetSetting(this,"ENABLEGEST", false);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // If the max volume cannot be read, mAudioMax stays 0, so the volume gesture computes a
        // zero delta and never changes the volume.
        try {
            mAudioMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception ignored) { }

        try {
            // Posting runs createPlayer later on the UI thread, after the views just inflated are
            // attached; if posting throws, the player is built at once.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    createPlayer(mFilePath);
                }
            });
        } catch (Exception ignored) {
            createPlayer(mFilePath);
        }
    }

    private void SetSubTitle(){
        // Requires mMediaPlayer to exist, since only the subtitle view is checked. When subtitles
        // are disabled the overlay is collapsed to 0x0; when enabled it takes the size from the
        // last layout pass and the second SPU track is selected if there are at least two.
        if(mSurfaceSubtitles == null){ return; }

        ViewGroup.LayoutParams mSurfaceSubtitlesParams = mSurfaceSubtitles.getLayoutParams();
        if(subsDisabled){
            mSurfaceSubtitlesParams.width = 0;
            mSurfaceSubtitlesParams.height = 0;
            if (mMediaPlayer.getSpuTracksCount() > 0) {
                mMediaPlayer.setSpuTrack(-1); //Set disable spu.
            }
        } else {
            mSurfaceSubtitlesParams.width = mSubWidth;
            mSurfaceSubtitlesParams.height = mSubHeight;
            if (mMediaPlayer.getSpuTracksCount() > 0) {
                MediaPlayer.TrackDescription[] spuTrackDescription = mMediaPlayer.getSpuTracks();
                if (1 < spuTrackDescription.length) {
                    mMediaPlayer.setSpuTrack(spuTrackDescription[1].id);
                }
            }
        }

        mSurfaceSubtitles.setLayoutParams(mSurfaceSubtitlesParams);
        mSurfaceSubtitles.invalidate();
    }

    private void createPlayer(String path) {
        try{
            // Keeps the screen on during playback; releasePlayer and onDestroy remove the flag
            // again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Uncategorised.toggleFullscreen(this);

            if(Globals.isPTv){
                // For isPTv sources the page is fetched on a worker thread, and join blocks until
                // it ends; the path is then rewritten, so ".../master.m3u8" becomes
                // ".../3063648/playlist.m3u8".
                bandWidth = "3063648";
                Thread td = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        httpData.getWebData(mFilePath);
                    }
                });
                td.start();
                td.join();

                path = path.replace("/master.m3u8", "/" + bandWidth + "/playlist.m3u8");
            }

            // Create LibVLC
            ArrayList<String> options = new ArrayList<>();

            // OpenSL ES audio is chosen only when the device reports it as its output and HWDEC is
            // on; every other case uses AudioTrack.
            if((HWDecoderUtil.getAudioOutputFromDevice() == HWDecoderUtil.AudioOutput.OPENSLES) && Settings.GetSetting(this,"HWDEC", false)){
                options.add("--aout=opensles");
            } else {
                options.add("--aout=android_audiotrack");
            }

            // Without HWDEC the android-display output is always used; with HWDEC it is used only
            // for .avi paths or for the forced live, record and playlist modes.
            if(Settings.GetSetting(this,"HWDEC", false)){
                if(path.toLowerCase().endsWith(".avi")){
                    options.add("--vout=android-display");
                } else if(forceAdDisp && !Globals.isVod && !Globals.isPTv && (videoMode.equals("TvHeadRec") || videoMode.equals("TvHeadLive") || videoMode.equals("PlayList"))){
                    options.add("--vout=android-display"); //If hw accel enabled force ad display.
                }
            } else {
                options.add("--vout=android-display");
            }

            if(path.toLowerCase().startsWith("http")){
                // STBUFF holds seconds and "000" turns it into ms; a setting of "2" gives
                // --network-caching=2000. Only paths starting with http get this option.
                options.add("--network-caching=" + Settings.GetSetting(this,"STBUFF", "2") + "000");
            }

            libvlc = new LibVLC(this, options);
            if(Globals.isPTv){
                // The user agent carries the same ffVer that was put into the playlist path.
                libvlc.setUserAgent("Firefox", "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:" + ffVer + ") Gecko/20100101 Firefox/" + ffVer);
                startTimer2();
            }
            holder.setKeepScreenOn(true);

            // Create media player. The one stopped by the last releasePlayer is freed first.
            if (mMediaPlayer != null) { mMediaPlayer.release(); }
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            // The controller calls back into this activity through the MediaPlayerControl methods
            // and anchors itself to the video container.
            controller.setMediaPlayer(this);
            controller.setAnchorView(findViewById(R.id.videoSurfaceContainer));

            // Set up video output
            vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.setSubtitlesView(mSurfaceSubtitles);
            // The initial output size is the display size; updateView later replaces it with the
            // decor view size.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ViewGroup.LayoutParams lp =  findViewById(R.id.videoSurfaceContainer).getLayoutParams();
            lp.width = metrics.widthPixels;
            lp.height = metrics.heightPixels;
            vout.setWindowSize(lp.width, lp.height);
            vout.addCallback(this);
            // Attaching with this as listener is what routes size changes to onNewVideoLayout.
            vout.attachViews(this);

            Media m;
            m = new Media(libvlc, Uri.parse(path));

            // setHWDecoderEnabled takes (enabled, force): with HWDEC on, .avi files get software
            // decoding and other files try hardware without forcing it; with HWDEC off, software
            // decoding is always used.
            if(Settings.GetSetting(this,"HWDEC", false)){
                if(path.toLowerCase().endsWith(".avi")){
                    //Use Av Codecs over Hardware Acceleration.
                    m.setHWDecoderEnabled(false, true);
                } else {
                    //Use Hardware Acceleration over AV Codecs.
                    m.setHWDecoderEnabled(true, false);
                }
            } else {
                m.setHWDecoderEnabled(false, true);
            }
            m.setEventListener(mediaEventListener);

            mMediaPlayer.setMedia(m);
            // The local media reference is released once it has been handed to the player.
            m.release();
            // playerLoaded is raised before play() so control calls from early player events are
            // not ignored.
            playerLoaded = true;
            mMediaPlayer.play();

            if(videoMode.equals("TvHeadLive")) { controller.updateSubTitles(); }
        } catch (Exception e){
            // Any failure while building the player is shown as a toast and the activity stays
            // open.
            Toasts.ShowToast(this, "Error: " + e.getMessage(), 1);
        }
    }

    private void releasePlayer() {
        // playerLoaded drops first so controller calls stop touching the player; with libvlc
        // already null the method returns after cancelling the dialog, so repeated calls do no
        // further work.
        playerLoaded = false;
        if (progress != null && progress.isShowing()) { progress.cancel(); }
        if (libvlc == null) { return; }

        mMediaPlayer.stop();
        holder.setKeepScreenOn(false);

        vout.removeCallback(this);
        vout.detachViews();

        // A null holder makes setSize and setDexVideoSize return early until drawUI fetches a new
        // one.
        holder = null;
        libvlc.release();
        libvlc = null;

        // Clearing HasLoaded and the video size makes the next player redo its first-Playing
        // resume and size detection.
        HasLoaded = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // DeX mode sizes from the current track and ignores the reported layout.
        if(isBooleans.IsDexMode(this)){
            setDexVideoSize();
            return;
        }

        // A zero width or height means no frame size yet; the screen size is recorded instead and
        // vLayoutCalled stays false.
        if (width * height == 0) {
            setVideoToScreen();
            return;
        }

        vLayoutCalled = true;

        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;

        updateView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the player is loaded, media and D-pad keys map to controller actions; next, fast
        // forward, previous and rewind close with a result code after removing the recent entry.
        if(playerLoaded){
            if(keyCode ==  KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
                controller.PauseResume();
                return true;
            } else if (keyCode ==  KeyEvent.KEYCODE_DPAD_RIGHT) {
                controller.SeekVideoFwd();
                return true;
            } else if (keyCode ==  KeyEvent.KEYCODE_DPAD_LEFT) {
                controller.SeekVideoBack();
                return true;
            } else if (keyCode ==  KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                setResult(PLAY_NEXT);
                removeRecent();
                if (mMediaPlayer != null) { releasePlayer(); }
                finish();
                return true;
            } else if (keyCode ==  KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                setResult(PLAY_PREV);
                removeRecent();
                if (mMediaPlayer != null) { releasePlayer(); }
                finish();
                return true;
            } else if (keyCode ==  KeyEvent.KEYCODE_BACK) { //Back.
                // saveRecent runs before releasePlayer because it reads holder's surface for the
                // thumbnail, and releasePlayer sets holder to null.
                saveRecent();
                setResult(RESULT_CANCELED);
                if (mMediaPlayer != null) {
                    mediaPlayCurrent = Math.round(mMediaPlayer.getTime());
                    releasePlayer();
                }
                finish();
                return true;
            } else if (keyCode ==  KeyEvent.KEYCODE_MENU) { //Menu Settings Etc.
                showOptions();
                return true;
            }
        } else {
            // Before the player is loaded only Back is handled; releasePlayer tolerates a null
            // libvlc here.
            if (keyCode ==  KeyEvent.KEYCODE_BACK) { //Back.
                saveRecent();
                setResult(RESULT_CANCELED);
                releasePlayer();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Unlike the Back key path, this closes without saving a recent entry.
        super.onBackPressed();
        playerLoaded = false;
        setResult(RESULT_CANCELED);
        if (mMediaPlayer != null) {
            mediaPlayCurrent = Math.round(mMediaPlayer.getTime());
            releasePlayer();
        }
        finish();
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (!playerLoaded){ return 0; }
        // The time is also cached in mediaPlayCurrent so the save methods see the last position
        // the controller polled.
        mediaPlayCurrent = Math.round(mMediaPlayer.getTime());
        return Math.round(mMediaPlayer.getTime());
    }

    @Override
    public int getDuration() {
        if (!playerLoaded){ return 0; }
        // Length in ms, rounded to int; 0 while no player is loaded.
        return Math.round(mMediaPlayer.getLength());
    }

    @Override
    public boolean isPlaying() {
        if (!playerLoaded){ return false; }
        // Returns the flag kept by the Paused and Playing events, not a fresh query of the player.
        return isPlaying;
    }

    @Override
    public void pause() {
        if (!playerLoaded){ return; }
        mMediaPlayer.pause();
    }

    @Override
    public void seekTo(int i) {
        if (!playerLoaded){ return; }
        // Non-seekable media, such as some live streams, ignore the seek, and the cached position
        // is left unchanged.
        if (mMediaPlayer.isSeekable()) {
            mMediaPlayer.setTime(i);
            mediaPlayCurrent = Math.round(i);
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void hideSubs(boolean hide) {
        // The choice is persisted, so showOptions and the next drawUI read the same value.
        subsDisabled = hide;
        Settings.SaveSetting(this,"DISABLESUBS", hide);
        SetSubTitle();
        controller.updateSubTitles();
    }

    @Override
    public void start() {
        if (!playerLoaded){ return; }
        mMediaPlayer.play();
    }

    @Override
    public boolean isFullScreen() {
        return IsFullScreen;
    }

    @Override
    public void toggleFullScreen() {
        // The flag flips and Uncategorised.toggleFullscreen is called; nothing happens until the
        // player is loaded.
        if (!playerLoaded){ return; }

        if(IsFullScreen){
            IsFullScreen = false;
        }else{
            IsFullScreen = true;
        }
        Uncategorised.toggleFullscreen(this);
    }

    @Override
    public String getPlayTitle() {
        // For live and isPTv playback the title follows Globals.CurrentPlaying, which can change
        // during playback.
        if(videoMode.equals("TvHeadLive") || Globals.isPTv){
            videoTitle = Globals.CurrentPlaying;
        }
        return videoTitle;
    }

    private void updateLayout(int screenW, int screenH){
        // Used only when the video size is unknown: instead of resizing views it sets LibVLC's own
        // scale and aspect ratio. FIT_HORIZONTAL and FIT_VERTICAL have no case here, so LibVLC
        // keeps whatever it had.
        switch (surfaceMode) {
            case SURFACE_BEST_FIT:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL:
                IMedia.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                if (vtrack == null) { return; }
                // Tracks rotated by 90 degrees have width and height swapped before the ratios are
                // compared.
                final boolean videoSwapped = vtrack.orientation == IMedia.VideoTrack.Orientation.LeftBottom || vtrack.orientation == IMedia.VideoTrack.Orientation.RightTop;
                if (surfaceMode == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    final float displayW = screenW;
                    final float displayH = screenH;
                    if (vtrack.sarNum != vtrack.sarDen) {
                        // Width is corrected for non-square pixels with integer math; 720 wide at
                        // SAR 16:15 becomes 768.
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;
                    }

                    final float displayAspectRatio = displayW / displayH;
                    final float aspectRatio = videoW / (float) videoH;
                    final float scaleFactor;
                    // For a 1920x1080 screen and a 1280x720 track, both ratios are about 1.78, so
                    // the scale is 1920/1280 = 1.5.
                    if (displayAspectRatio >= aspectRatio) {
                        scaleFactor = displayW / videoW;
                    } else {
                        scaleFactor = displayH / videoH;
                    }
                    mMediaPlayer.setScale(scaleFactor);
                    mMediaPlayer.setAspectRatio(null);
                } else {
                    mMediaPlayer.setScale(0);
                    // FILL forces the screen ratio as text, such as "1920:1080", swapped for
                    // rotated tracks.
                    mMediaPlayer.setAspectRatio(!videoSwapped ? "" + screenW + ":" + screenH : "" + screenH + ":" + screenW);
                }
                break;
            case SURFACE_4_3:
                mMediaPlayer.setAspectRatio("4:3");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_ORIGINAL:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(1);
                break;
            case SURFACE_16_9:
                mMediaPlayer.setAspectRatio("16:9");
                mMediaPlayer.setScale(0);
                break;
        }
    }

    private void updateView(){
        try {
            // If the size is still unknown, the current track is tried; an exception leaves the
            // size at 0.
            if (mVideoWidth == 0 || mVideoHeight == 0) {
                final IMedia.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                if (vtrack != null) {
                    mVideoWidth = vtrack.width;
                    mVideoHeight = vtrack.height;
                }
            }
        }catch (Exception ignored){ }

        // Before the first real video layout only setSize runs.
        if(!vLayoutCalled){ setSize(); return; }

        // With STRETCH off the mode is always BEST_FIT whatever VIEWTYPE says; an unknown VIEWTYPE
        // also gives BEST_FIT.
        if(Settings.GetSetting(getBaseContext(),"STRETCH", false)){
            switch (Settings.GetSetting(this,"VIEWTYPE", "BEST FIT")){
                case "BEST FIT":
                    surfaceMode = SURFACE_BEST_FIT;
                    break;
                case "FIT SCREEN":
                    surfaceMode = SURFACE_FIT_SCREEN;
                    break;
                case "FILL":
                    surfaceMode = SURFACE_FILL;
                    break;
                case "16:9":
                    surfaceMode = SURFACE_16_9;
                    break;
                case "4:3":
                    surfaceMode = SURFACE_4_3;
                    break;
                case "ORIGINAL":
                    surfaceMode = SURFACE_ORIGINAL;
                    break;
                case "FIT HORIZONTAL":
                    surfaceMode = SURFACE_FIT_HORIZONTAL;
                    break;
                case "FIT VERTICAL":
                    surfaceMode = SURFACE_FIT_VERTICAL;
                    break;
                default:
                    surfaceMode = SURFACE_BEST_FIT;
                    break;
            }
        } else { surfaceMode = SURFACE_BEST_FIT; }

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        // A zero decor size means the window is not laid out yet; the next configuration or layout
        // callback calls this again.
        if (w * h == 0) { return; }

        mMediaPlayer.getVLCVout().setWindowSize(w, h);
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // With no video size the surfaces fill their parent and LibVLC does the scaling through
        // updateLayout.
        if (mVideoWidth * mVideoHeight == 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSurface.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);
            updateLayout(w, h);
            return;
        }

        // Surfaces that were left at MATCH_PARENT may carry LibVLC scale and ratio set by
        // updateLayout; these are reset because the view sizes below take over.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mMediaPlayer.setAspectRatio(null);
            mMediaPlayer.setScale(0);
        }

        double dw = w, dh = h;
        final boolean isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // The window size is swapped when its shape disagrees with the reported orientation.
        if (w > h && isPortrait || w < h && !isPortrait) { dw = h; dh = w; }

        double ar, vw;
        // The aspect ratio uses the visible area, with the width adjusted for SAR when the pixels
        // are not square.
        if (mVideoSarDen == mVideoSarNum) {
            vw = mVideoVisibleWidth;
            ar = vw / (double) mVideoVisibleHeight;
        } else {vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen; ar = vw / mVideoVisibleHeight; }

        double dar = dw / dh;

        switch (surfaceMode) {
            case SURFACE_BEST_FIT:
                // BEST_FIT fits the whole picture inside: a 1280x720 video in 1920x1200 has ar
                // 1.78 above dar 1.6, so dh = 1920/1.78 = 1080 and dw stays 1920.
                if (dar < ar) { dh = dw / ar; } else {dw = dh * ar; }
                break;
            case SURFACE_FIT_SCREEN:
                // FIT_SCREEN fills and crops instead: the same case keeps dh 1200 and sets dw =
                // 1200 x 1.78, about 2133.
                if (dar >= ar) { dh = dw / ar; } else { dw = dh * ar; }
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = dw / ar; break;
            case SURFACE_FIT_VERTICAL:
                dw = dh * ar; break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0; if (dar < ar) { dh = dw / ar; } else { dw = dh * ar; } break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0; if (dar < ar) { dh = dw / ar; } else { dw = dh * ar; } break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight; dw = vw; break;
        }

        // The surface spans the whole coded frame while the container gets only the visible size;
        // height 1088 with 1080 visible and dh 1080 gives a 1088-pixel surface.
        lp.width  = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        mSurface.setLayoutParams(lp);

        lp = mVideoSurfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mVideoSurfaceFrame.setLayoutParams(lp);
        mSurface.invalidate();

        // The subtitle overlay takes the container size.
        mSubWidth = (int) Math.floor(dw);
        mSubHeight = (int) Math.floor(dh);
        SetSubTitle();
    }

    @SuppressWarnings("deprecation")
    private void setSize() {
        // Runs before the first video layout. It needs a size larger than one pixel and a live
        // holder, since releasePlayer nulls the holder.
        if (mVideoWidth * mVideoHeight <= 1) { return; }
        if(holder == null || mSurface == null) { return; }

        int w, h;

        // get screen size
        Display dis = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Real metrics include the area used by system bars.
        dis.getRealMetrics(outMetrics);

        w = outMetrics.widthPixels;
        h = outMetrics.heightPixels;

        final boolean isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        // With STRETCH off the picture is letterboxed: a 640x480 video on 1920x1080 has screenAR
        // 1.78 at or above 1.33, so w = 1080 x 1.33 = 1440.
        if(!Settings.GetSetting(this,"STRETCH", false)){
            float videoAR = (float) mVideoWidth / (float) mVideoHeight;
            float screenAR = (float) w / (float) h;
            if (screenAR < videoAR) {
                h = (int) (w / videoAR);
            } else {
                w = (int) (h * videoAR);
            }
        }

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();

        mSubWidth = w;
        mSubHeight = h;
        SetSubTitle();
    }

    /**
     * Same fit as setSize but reads the track directly, with 640x480 when there is none; mSubWidth
     * and mSubHeight are not updated, so SetSubTitle reuses the previous sizes.
     */
    private void setDexVideoSize() {
        int w, h;
        int videoW, videoH;

        // get video size
        final IMedia.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
        if (vtrack != null) { videoW = vtrack.width; videoH = vtrack.height; } else { videoW = 640; videoH = 480; }

        if (videoW * videoH <= 1) { return; }
        if(holder == null || mSurface == null) { return; }

        // get screen size
        Display dis = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        dis.getRealMetrics(outMetrics);

        w = outMetrics.widthPixels;
        h = outMetrics.heightPixels;

        final boolean isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        if(!Settings.GetSetting(this,"STRETCH", false)){
            float videoAR = (float) videoW / (float) videoH;
            float screenAR = (float) w / (float) h;
            if (screenAR < videoAR) {
                h = (int) (w / videoAR);
            } else {
                w = (int) (h * videoAR);
            }
        }

        // set display size
        holder.setFixedSize(videoW, videoH); // force surface buffer size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();

        SetSubTitle();
    }

    private void setVideoToScreen() {
        // Used when LibVLC reports no frame size: the real screen size is recorded as the video
        // size so later sizing has non-zero values.
        Display dis = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        dis.getRealMetrics(outMetrics);

        // store video size
        mVideoWidth = outMetrics.widthPixels;
        mVideoHeight = outMetrics.heightPixels;
    }

    /**
     * Smaller screen dimension, measured on the first gesture and reused; the volume and
     * brightness deltas are divided by it.
     */
    private int mSurfaceYDisplayRange;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A secondary mouse button press closes the player like Back, with no recent entry saved.
        if(event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY){
            playerLoaded = false;
            setResult(RESULT_CANCELED);
            if (mMediaPlayer != null) {
                mediaPlayCurrent = Math.round(mMediaPlayer.getTime());
                releasePlayer();
            }
            finish();
            return true;
        }

        // Every touch shows the controller, even when gestures are off.
        controller.show();

        if(!gestureEnabled){ return false; }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(mSurfaceYDisplayRange == 0) { mSurfaceYDisplayRange = Math.min(dm.widthPixels, dm.heightPixels); }

        float y_changed = event.getRawY() - mTouchY;
        float x_changed = event.getRawX() - mTouchX;
        // coef is the vertical-to-horizontal movement ratio since ACTION_DOWN; if both are zero it
        // is NaN, every comparison is false, and the seek check then stops on the zero gesture
        // size.
        float coef = Math.abs (y_changed / x_changed);
        // Horizontal movement in centimetres: 320 px at 160 dpi is 2 inches, or 5.08 cm.
        float xgesturesize = ((x_changed / dm.xdpi) * 2.54f);

        int[] location = new int[2]; mSurface.getLocationOnScreen(location);
        // The touch point is mapped from screen pixels to video pixels for LibVLC's mouse events.
        int x = Math.round(((event.getRawX() - location[0]) * mVideoWidth) / mSurface.getWidth());
        int y = Math.round(((event.getRawY() - location[1]) * mVideoHeight) / mSurface.getHeight());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = event.getRawY();
                mVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mTouchAction = TOUCH_NONE;
                mTouchX = event.getRawX();

                //Mouse down event.
                vout.sendMouseEvent(MotionEvent.ACTION_DOWN, 0, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                vout.sendMouseEvent(MotionEvent.ACTION_MOVE, 0, x, y);

                // Mostly vertical moves adjust volume on the right half and brightness on the
                // left; with the brightness gesture off, the whole width controls volume.
                if(coef > 2) {
                    if (!mEnableBrightnessGesture || ((int) mTouchX > (dm.widthPixels / 2))) {
                        doVolumeTouch(y_changed);
                    }
                    if (mEnableBrightnessGesture && (((int) mTouchX < (dm.widthPixels / 2)))) {
                        doBrightnessTouch(y_changed);
                    }
                }

                // The seek target is shown while the finger moves; the seek itself happens only on
                // ACTION_UP.
                doSeekTouch(coef, xgesturesize, false);
                break;
            case MotionEvent.ACTION_UP:
                vout.sendMouseEvent(MotionEvent.ACTION_UP, 0, x, y);
                doSeekTouch(coef, xgesturesize, true);
                break;
        }

        // Restarting the timer on each touch hides the info text 1.5 s after the last touch.
        stoptimertask();
        startTimer();
        return mTouchAction != TOUCH_NONE;
    }

    private void doSeekTouch(float coef, float gesturesize, boolean seek) {
        // A seek needs a mostly horizontal move (coef 0.5 or less) of at least 1 cm, seekable
        // media, and no other action already locked in.
        if (coef > 0.5 || Math.abs(gesturesize) < 1 || !mCanSeek) { return; }
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_SEEK) { return; }
        mTouchAction = TOUCH_SEEK;
        long length = mMediaPlayer.getLength();
        long time = mMediaPlayer.getTime();

        // Size of the jump, growing with the fourth power of the gesture size
        int jump = (int)(Math.signum(gesturesize) * ((600000 * Math.pow(gesturesize / 8, 4)) + 3000));

        // Adjust the jump
        if ((jump > 0) && ((time + jump) > length)) { jump = (int) (length - time); }
        if ((jump < 0) && ((time + jump) < 0)) { jump = (int) -time; }

        //Jump !
        if (seek && length > 0) { mMediaPlayer.setTime(jump + time); }
        // A length of 0 or less, such as a live stream, shows "Unavailable" and never seeks.
        if (length > 0) {
            //Show the jump's size
            showInfo(stringForTime((int)time + jump));
        } else { showInfo("Unavailable"); }
    }

    private void doVolumeTouch(float y_changed) {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME) { return; }
        // Upward moves raise the volume relative to the level at ACTION_DOWN: a 216 px move up on
        // a 1080 px range with max 15 gives delta 3.
        int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
        int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
        // The action locks to volume only once a non-zero step is reached.
        if (delta != 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            mTouchAction = TOUCH_VOLUME;
            showInfo("Volume: \u00A0" + vol);
        }
    }

    private void initBrightnessTouch() {
        // The system brightness (0-255) becomes the window's starting brightness, or 0.01 when the
        // setting cannot be read; this runs once per activity.
        float brightnesstemp = 0.01f;

        try {
            int brightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            brightnesstemp = brightness / 255.0f;
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightnesstemp;
        getWindow().setAttributes(lp);

        mIsFirstBrightnessGesture = false;
    }

    private void doBrightnessTouch(float y_changed) {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS) { return; }
        if (mIsFirstBrightnessGesture) { initBrightnessTouch(); }
        mTouchAction = TOUCH_BRIGHTNESS;

        // A full-range upward move adds 0.07; the overlay shows the value on a 0-15 scale, so 0.5
        // shows as 8.
        float delta = - ((y_changed / mSurfaceYDisplayRange) * 0.07f);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = lp.screenBrightness + delta;

        //Fix not to have less than 0.01f to avoid black screen.
        lp.screenBrightness = Math.min(Math.max(lp.screenBrightness, 0.01f), 1f);
        getWindow().setAttributes(lp);
        showInfo("Brightness: \u00A0" + Math.round(lp.screenBrightness * 15));
    }

    private void showInfo(String text) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
    }

    private void fadeOutInfo() {
        // The fade animation plays only when the text is visible; either way it ends invisible.
        if (mInfo.getVisibility() == View.VISIBLE) {
            mInfo.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
        mInfo.setVisibility(View.INVISIBLE);
    }

    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // First run after 1.5 s; the task cancels its own timer, so the 5 s period never repeats.
        timer.schedule(timerTask, 1500, 5000);
    }
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            @SuppressWarnings("deprecation")
            public void run() {
                stoptimertask();
                // Runs on the timer's thread; the views are changed on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        fadeOutInfo();
                    }
                });
            }
        };
    }
    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void startTimer1() {
        timer1 = new Timer();
        initializeTimerTask1();
        // Every 5 s after a 5 s delay it compares the trimmed global title, and toasts only in
        // TvHeadLive mode.
        timer1.schedule(timerTask1, 5000, 5000);
    }
    public void initializeTimerTask1() {
        timerTask1 = new TimerTask() {
            public void run() {
                if(!loadedTitle.equals(Globals.CurrentPlaying.trim()) && videoMode.equals("TvHeadLive")){
                    loadedTitle = Globals.CurrentPlaying.trim();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toasts.ShowPlayToast(getBaseContext(), loadedTitle, 5000);
                        }
                    });
                }
            }
        };
    }
    public void stoptimertask1() {
        if (timer1 != null) {
            timer1.cancel();
            timer1.purge();
            timer1 = null;
        }
    }

    /**
     * The three variants differ only in first delay (5 s, 60 s, 120 s); the task only cancels
     * timer2, so each fires once at most.
     */
    public void startTimer2() {
        timer2 = new Timer();
        initializeTimerTask2();
        timer2.schedule(timerTask2, 5000, 60000);
    }
    public void startTimer2norm() {
        timer2 = new Timer();
        initializeTimerTask2();
        timer2.schedule(timerTask2, 60000, 60000);
    }
    public void startTimer2ads() {
        timer2 = new Timer();
        initializeTimerTask2();
        timer2.schedule(timerTask2, 120000, 60000);
    }
    public void initializeTimerTask2() {
        timerTask2 = new TimerTask() {
            public void run() {
                stoptimertask2();
            }
        };
    }
    public void stoptimertask2() {
        if (timer2 != null) {
            timer2.cancel();
            timer2.purge();
            timer2 = null;
        }
    }

    private String stringForTime(int millis) {
        // 3725000 ms gives 1:02:05; 65000 ms gives "01:05". The builder is cleared because the
        // formatter appends to it.
        int seconds = millis / 1000;
        int minutes = (seconds  / 60) % 60;
        int hours = seconds / 3600;
        seconds = seconds % 60;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void savePlayState() {
        // The resume point is 2 s before the current position, kept only if at least 1 s in and
        // more than 1 s before the end: 120000 of 3600000 saves 118000. If no duration was
        // recorded, 0 is used.
        if(mediaPlayCurrent >= 1000 && mediaPlayCurrent + 1000 < mediaPlayDuration) { lastTime = mediaPlayCurrent - 2000; } else { lastTime = 0; }
        if((lastTime > 0 || mFilePath.endsWith("/" + lastPlayed)) && mFilePath.contains("/")){
            // The saved entry is keyed by the file name after the last slash. The Playing event
            // compares it against lastPlayed, which is kept in step for a resume in this session.
            // A 0 is saved only over this file's own resume time, which it clears.
            lastPlayed = mFilePath.substring(mFilePath.lastIndexOf('/') + 1);
            Settings.SaveSetting(this,"LASTPLAY", lastPlayed);
            Settings.SaveSetting(this,"LASTTIME", lastTime);
        }
    }

    private void showOptions() {
        // Options dialog; a ticked box means subtitles are shown, the reverse of DISABLESUBS.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.player_dialog);
        dialog.setTitle("Settings");

        // set the custom dialog components - text, checkbox and button
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Settings");

        Button btncls = dialog.findViewById(R.id.btncls);
        // Focus starts on the close button so a D-pad can act on it at once.
        btncls.requestFocus();

        final CheckBox subsCheck = dialog.findViewById(R.id.dlgcheck1);
        if(Settings.GetSetting(getBaseContext(),"DISABLESUBS", false)){
            subsCheck.setChecked(false);
        } else { subsCheck.setChecked(true); }

        subsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(subsCheck.isChecked()){ hideSubs(false); } else { hideSubs(true); }
            }
        });

        btncls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    void saveRecent(){
        // Only SmbFiles playback is recorded, using the same 2 s back-off as savePlayState, and
        // only when the result is positive. It needs holder set, because the 128x128 thumbnail is
        // taken from its surface.
        if(videoMode != null && videoMode.equals("SmbFiles")) {
            int currentTime = mediaPlayCurrent;
            if(currentTime >= 1000 && currentTime + 1000 < mediaPlayDuration) { currentTime = mediaPlayCurrent - 2000; } else { currentTime = 0; }
            if(currentTime > 0) {
                Files.saveThumbnail(this, 128, 128, mFilePath, holder.getSurface());
                Files.saveRecentList(this, mFilePath, currentTime + "");
            }
        }
    }

    void removeRecent(){
        // The "remove" marker is the same value the Playing event checks before using a passed
        // resume time.
        Files.saveRecentList(this, mFilePath, "remove");
        Files.deleteThumbnail(this, mFilePath);
    }

    void initFoldable(){
        try {
            // Fold tracking is set up only on API 24 or later and outside DeX and isATV; any
            // exception leaves it off. Callbacks run directly on the thread that delivers them.
            if (Build.VERSION.SDK_INT >= 24 && !isBooleans.IsDexMode(this) && !isBooleans.isATV(this)) {
                windowInfoRepository = new WindowInfoRepositoryCallbackAdapter(WindowInfoRepository.getOrCreate(this));
                windowInfoRepository.addWindowLayoutInfoListener(Runnable::run, layoutStateChangeCallback);
            }
        } catch (Exception ignored){ }
    }

    private final LayoutStateChangeCallback layoutStateChangeCallback = new LayoutStateChangeCallback();

    /**
     * Toasts a new now-playing title from stream metadata in TvHeadLive mode; a title already
     * contained in loadedTitle is skipped.
     */
    private class MediaEventListener implements IMedia.EventListener {

        MediaEventListener() {
        }

        @Override
        public void onEvent(IMedia.Event event) {
            switch(event.type) {
                case IMedia.Event.MetaChanged:
                    IMedia media = mMediaPlayer.getMedia();
                    if (media != null) {
                        String nowPlaying = media.getMeta(IMedia.Meta.NowPlaying);
                        if (nowPlaying != null && !nowPlaying.isEmpty() && !loadedTitle.contains(nowPlaying.trim()) && videoMode.equals("TvHeadLive")) {
                            loadedTitle = nowPlaying.trim();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toasts.ShowPlayToast(getBaseContext(), loadedTitle, 5000);
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Maps player events to activity actions: end and error close the activity with a result, time
     * ticks update the position, pause saves a recent entry, and the first Playing applies a
     * resume seek.
     */
    private class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VideoPlay> mOwner;

        MyPlayerListener(VideoPlay owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VideoPlay player = mOwner.get();

            switch(event.type) {
                case MediaPlayer.Event.EndReached:
                    // Natural end returns RESULT_OK and drops the recent entry, since the item was
                    // watched through.
                    setResult(RESULT_OK);
                    player.releasePlayer();
                    removeRecent();
                    finish();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    // The first time tick means frames are flowing, so the buffering dialog goes
                    // away.
                    if (progress.isShowing()) { progress.cancel(); }
                    mediaPlayCurrent = Math.round(mMediaPlayer.getTime());
                    break;
                case MediaPlayer.Event.Paused:
                    isPlaying = false;
                    // Each pause records a recent entry for SmbFiles playback.
                    saveRecent();
                    controller.updatePausePlay();
                    break;
                case MediaPlayer.Event.Vout:
                    // Only until the first real layout callback: take the track size, or the
                    // screen size when no track is reported.
                    if (!vLayoutCalled){
                        final IMedia.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                        if (vtrack != null) { mVideoWidth = vtrack.width; mVideoHeight =  vtrack.height; } else { setVideoToScreen(); }
                        updateView();
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    setResult(RESULT_CANCELED);
                    player.releasePlayer();
                    removeRecent();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toasts.ShowToast(getBaseContext(), "Unable to open " + videoTitle,3000);
                        }
                    });
                    finish();
                    break;
                case MediaPlayer.Event.Playing:
                    // The one-time resume order is: a positive passed time for SmbFiles first,
                    // then the saved lastPlayed and lastTime pair, then mediaPlayPosition. A
                    // passed "95000" seeks to 95 s.
                    if (!HasLoaded) {
                        HasLoaded = true;
                        mediaPlayDuration = Math.round(mMediaPlayer.getLength());
                        if (mFilePath.contains("/")) {
                            String fileName = mFilePath.substring(mFilePath.lastIndexOf('/') + 1);
                            if(videoTime != null && !videoTime.isEmpty() && !videoTime.equals("remove") && videoMode.equals("SmbFiles")){
                                Long vTime = Long.parseLong(videoTime.trim());
                                if(vTime > 0){
                                    mediaPlayCurrent = Integer.parseInt(videoTime.trim());
                                    mMediaPlayer.setTime(vTime);
                                }
                            } else if(fileName.equals(lastPlayed) && lastTime > 0) {
                                mediaPlayCurrent = lastTime;
                                mMediaPlayer.setTime(lastTime);
                            } else if (mMediaPlayer.isSeekable() && mediaPlayPosition > 0) {
                                mMediaPlayer.setTime(mediaPlayPosition);
                            }
                        }
                    }
                    isPlaying = true;
                    controller.updatePausePlay();
                    // With several SPU tracks the last one is selected on each Playing event; with
                    // one, only the menu is refreshed.
                    if (mMediaPlayer.getSpuTracksCount() > 0) {
                        if (mMediaPlayer.getSpuTracksCount() == 1) {
                            controller.updateSubTitles();
                        } else {
                            MediaPlayer.TrackDescription[] spuTrackDescription = mMediaPlayer.getSpuTracks();
                            mMediaPlayer.setSpuTrack(spuTrackDescription[spuTrackDescription.length - 1].id);
                            controller.updateSubTitles();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Re-runs the layout when a fold is reported as flat or half opened.
     */
    private class LayoutStateChangeCallback implements Consumer<WindowLayoutInfo> {
        @Override
        public void accept(WindowLayoutInfo layoutInfo) {
            try {
                layoutInfo.getDisplayFeatures().forEach(displayFeature -> {
                    FoldingFeature foldingFeature = (FoldingFeature) displayFeature;
                    if (foldingFeature != null) {
                        if (foldingFeature.getState() == FoldingFeature.State.FLAT) {
                            updateView();
                        } else if (foldingFeature.getState() == FoldingFeature.State.HALF_OPENED) {
                            updateView();
                        }
                    }
                });
            } catch (Exception ignored) { }
        }
    }
}
