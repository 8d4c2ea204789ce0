/*
 * Plays one media URI from the launching intent full screen through LibVLC, with an on-screen
 * controller, key handling and optional touch gestures for volume, brightness and seeking.
 * onCreate only reads the intent extras and the saved resume state, while onResume inflates the
 * layout and calls createPlayer; onPause and every exit path call releasePlayer, so the player is
 * rebuilt on each resume. Player events reach MyPlayerListener, which restores the resume position
 * on the first Playing event, sizes the view on Vout and finishes with a result code at the end.
 * Geometry from onNewVideoLayout or the current video track feeds updateView or setSize, which
 * size the video, frame and subtitle surfaces. savePlayState keeps one per-file resume time in
 * settings.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ixmeno.classes.MediaControl;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.HWDecoderUtil;

// VLC Video Player
public class MediaPlay extends Activity implements IVLCVout.Callback,
        MediaControl.MediaPlayerControl, IVLCVout.OnNewVideoLayoutListener
{

    // Default Variables
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    /**
     * Playback URI from the VURI extra. Its text after the last slash keys the saved resume time,
     * so the Playing handler and savePlayState only restore or store a time when it contains a
     * slash.
     */
    private String mFilePath = "null";
    /**
     * Resume time in milliseconds, loaded from LASTTIME in onCreate and recomputed by
     * savePlayState before it is written back.
     */
    private int lastTime = 0;
    private TextView mInfo;
    /**
     * videoMode is compared with "TvHeadRec" and "TvHeadLive" in createPlayer and with
     * "TvHeadLive" in getPlayTitle.
     */
    String videoTitle, videoMode;
    /**
     * Shown in onCreate and cancelled by the first TimeChanged event or by releasePlayer.
     */
    ProgressDialog progress;
    /**
     * A new Timer is made on every touch event and cancelled by its own task, so at most one fade
     * is pending.
     */
    private Timer timer;
    private TimerTask timerTask;
    MediaControl controller;
    /**
     * Gates the MediaPlayerControl methods and key handling: set just before play() in
     * createPlayer, cleared by releasePlayer and by the exit paths.
     */
    boolean playerLoaded = false;
    /**
     * Mirrors the last Playing or Paused event; isPlaying() reports it only while playerLoaded is
     * set.
     */
    boolean isPlaying = true;
    boolean subsDisabled = false;
    /**
     * Makes the duration capture and resume seek run only on the first Playing event after each
     * createPlayer; releasePlayer resets it.
     */
    boolean HasLoaded = false;
    /**
     * Set once onNewVideoLayout reports a nonzero size and never cleared, after which updateView
     * uses its full geometry path instead of setSize.
     */
    boolean vLayoutCalled = false;
    /**
     * Result codes passed to setResult by the next and previous buttons and keys, for the
     * launching activity to act on.
     */
    int PLAY_PREV = 3462;
    int PLAY_RETRY = 6234;
    int PLAY_NEXT = 2643;
    int SCREEN_SAVER = 5198;
    int RESULT_ERROR = 9999;
    boolean IsFullScreen = true;
    /**
     * FORCEAD setting: with hardware decoding on, it adds the android-display video output for the
     * TvHeadRec and TvHeadLive modes.
     */
    private boolean forceAdDisp;
    /**
     * File name whose resume time is held in LASTTIME; compared with the current file on the first
     * Playing event.
     */
    private String lastPlayed;
    private SurfaceView mSurfaceSubtitles;

    // Media Player
    private LibVLC libvlc;
    /**
     * Not nulled by releasePlayer: createPlayer releases the previous instance before making a new
     * one, and onDestroy releases the last one.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * In-session seek target set in onPause and applied on the next first Playing event when the
     * file is not the one saved under LASTPLAY.
     */
    private long mediaPlayPosition = 0;
    /**
     * Last known position in milliseconds, refreshed by TimeChanged events, getCurrentPosition,
     * seekTo and the exit paths before release.
     */
    private int mediaPlayCurrent = 0;
    /**
     * Captured on the first Playing event; onPause and savePlayState keep no resume point within
     * 5000 ms of this length.
     */
    private int mediaPlayDuration = 0;
    private FrameLayout mVideoSurfaceFrame = null;
    /**
     * Full buffer size, visible size and sample aspect ratio from onNewVideoLayout; updateView
     * scales the surface by full over visible size so only the visible part fills the frame.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;
    /**
     * Size given to the subtitle surface by SetSubTitle, kept equal to the video frame by
     * updateView and setSize.
     */
    private int mSubWidth = 0;
    private int mSubHeight = 0;
    /**
     * One of the SURFACE_ constants, chosen by updateView and read by updateLayout.
     */
    private int surfaceMode = 0;
    private IVLCVout vout;
    /**
     * Holds only a weak reference to this activity; it is registered on every player that
     * createPlayer makes.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    // Gesture
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;
    private AudioManager audioManager = null;
    /**
     * Maximum music stream volume: a vertical swipe across the whole display range changes the
     * volume by this many steps.
     */
    private int mAudioMax;
    /**
     * One gesture per touch sequence: ACTION_DOWN resets it to TOUCH_NONE, and the first of seek,
     * volume or brightness to claim it locks out the other two until the next down.
     */
    private int mTouchAction;
    /**
     * Volume at ACTION_DOWN; volume swipes are set relative to it, so repeated MOVE events do not
     * pile up.
     */
    private float mVol;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, the origin for every gesture distance.
     */
    private float mTouchY;
    private float mTouchX;
    /**
     * Not reassigned in this class, so touches left of the middle adjust brightness and touches
     * right of it adjust volume.
     */
    private boolean mEnableBrightnessGesture = true;
    private boolean mCanSeek = true;
    private boolean gestureEnabled = false;
    /**
     * Makes initBrightnessTouch seed the window brightness from the system setting only once per
     * activity.
     */
    private boolean mIsFirstBrightnessGesture = true;
    /**
     * Set on the first gesture touch to the shorter screen side. With a range of 1080 and a
     * maximum volume of 15, a 540-pixel upward swipe raises the volume by 7.
     */
    private int mSurfaceYDisplayRange;

    // Scaling
    private final static int SURFACE_BEST_FIT = 0;
    /**
     * Scaling modes selected by the VIEWTYPE setting; updateView computes sizes for all of them,
     * while updateLayout only sets VLC-side scaling for some.
     */
    private final static int SURFACE_FIT_SCREEN = 1;
    private final static int SURFACE_FILL = 2;
    private final static int SURFACE_16_9 = 3;
    private final static int SURFACE_4_3 = 4;
    private final static int SURFACE_ORIGINAL = 5;
    private final static int SURFACE_FIT_HORIZONTAL = 6;
    private final static int SURFACE_FIT_VERTICAL = 7;

    // OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Create Standard
        super.onCreate(savedInstanceState);

        // Request Window Features
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flag is set only when Tools.IsDexMode returns false; onResume applies the
        // same check.
        if (!Tools.IsDexMode(this))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Check Params
        Bundle extras = getIntent().getExtras();
        // Without extras the activity finishes at once and nothing else here runs.
        if (extras != null)
        {
            // Get Params
            mFilePath = extras.getString("VURI");
            videoTitle = extras.getString("VTITLE");
            videoMode = extras.getString("VMODE");

            // Set Title
            Tools.CurrentPlaying = videoTitle;
            // Tools.CurrentPlaying keeps the untrimmed title, while the local copy is shortened
            // for display.
            if (videoTitle != null)
            {
                // Titles over 72 characters are cut to their first 70.
                if (videoTitle.length() > 72)
                {
                    videoTitle = videoTitle.substring(0, 70);
                }

                // Everything from the last dot is taken as an extension and every occurrence of it
                // is removed, so "clip.mp4" becomes "clip".
                if (videoTitle.contains("."))
                {
                    String fileExt = videoTitle.substring(videoTitle.lastIndexOf("."));
                    videoTitle = videoTitle.replace(fileExt, "");
                }
            }

            // Settings
            forceAdDisp = Tools.GetSetting(this, "FORCEAD", true);
            // Resume state is read once here; savePlayState updates lastPlayed and lastTime as it
            // writes them back.
            lastPlayed = Tools.GetSetting(this, "LASTPLAY", "null");
            lastTime = Tools.GetSetting(this, "LASTTIME", 0);

            // Create progress-
            progress = new ProgressDialog(this);
            // Stays up until playback time first advances or the player is released.
            progress.setMessage("Buffering...");
            progress.show();
        }
        else
        {
            // Bad URI
            finish();
        }
    }

    // Orientation
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Recomputes sizes for the new orientation; updateView swaps the window width and height
        // when they disagree with it.
        updateView();
    }

    // OnDestroy
    @Override
    protected void onDestroy()
    {
        // Create Standard
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // savePlayState runs before releasePlayer and uses the position already captured in
        // mediaPlayCurrent. releasePlayer returns early if onPause already released LibVLC, and
        // the player object that is still held is then released.
        savePlayState();
        releasePlayer();
        if (mMediaPlayer != null) { mMediaPlayer.release(); }
    }

    // OnPause
    @Override
    public void onPause()
    {
        // Create Standard
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mMediaPlayer != null)
        {
            // Keeps a resume point 4000 ms before the current position with the same margins as
            // savePlayState: 30000 ms into 600000 ms resumes at 26000 ms. The Playing handler
            // applies it after onResume rebuilds the player.
            if (mediaPlayCurrent >= 5000 && (mediaPlayCurrent + 5000) < mediaPlayDuration)
            {
                mediaPlayPosition = mediaPlayCurrent - 4000;
            }
            else
            {
                mediaPlayPosition = 0;
            }
            // Playback never runs in the background; onResume builds a fresh player.
            releasePlayer();
        }
        Tools.toggleFullscreen(this);
        savePlayState();
    }

    // OnResume
    @Override
    public void onResume()
    {
        // Create Standard
        super.onResume();

        // Request Window Features
        if (!Tools.IsDexMode(this))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The layout is inflated on every resume, so the surfaces and holder are fresh; this
        // matters because releasePlayer nulls the holder.
        setContentView(R.layout.media_play);
        mInfo = findViewById(R.id.player_overlay_info);
        // Buffer and Formatter reused by stringForTime for the seek preview text.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Create SurfaceView
        mSurface = findViewById(R.id.videoSurface);
        holder = mSurface.getHolder();
        mVideoSurfaceFrame = findViewById(R.id.videoSurfaceContainer);
        mSurfaceSubtitles = findViewById(R.id.subSurface);
        // The subtitle surface is translucent and drawn as a media overlay so it composes above
        // the video surface.
        mSurfaceSubtitles.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceSubtitles.setZOrderMediaOverlay(true);

        // Controls
        controller = new MediaControl(this);
        // The first listener is next and the second is previous; both clear playerLoaded, release
        // VLC and finish with their result code.
        controller.setPrevNextListeners(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playerLoaded = false;
                setResult(PLAY_NEXT);
                if (mMediaPlayer != null) { releasePlayer(); }
                finish();
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playerLoaded = false;
                setResult(PLAY_PREV);
                if (mMediaPlayer != null) { releasePlayer(); }
                finish();
            }
        });

        // Settings
        subsDisabled = Tools.GetSetting(this, "DISABLESUBS", false);

        // Gesture Settings
        gestureEnabled = Tools.GetSetting(this, "ENABLEGEST", false);

        // Volume
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // If getStreamMaxVolume throws, mAudioMax stays 0 and each volume swipe computes a delta
        // of 0, leaving the volume unchanged.
        try
        {
            mAudioMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        catch (NullPointerException e)
        {

        }

        // Create Player
        createPlayer(mFilePath);
    }

    // Set Subtitle Size
    private void SetSubTitle()
    {
        // Called before onResume has found the views, this returns without effect.
        if (mSurfaceSubtitles == null) { return; }
        ViewGroup.LayoutParams lp = mSurfaceSubtitles.getLayoutParams();
        // Hiding subtitles only collapses the overlay surface to 0x0; the selected subtitle track
        // is left as it is.
        if (subsDisabled)
        {
            lp.width = 0;
            lp.height = 0;
        }
        else
        {
            lp.width = mSubWidth;
            lp.height = mSubHeight;
        }
        mSurfaceSubtitles.setLayoutParams(lp);
        mSurfaceSubtitles.invalidate();
    }

    // Create Player
    private void createPlayer(String path)
    {
        // Error Check
        try
        {
            // Keep Screen On / Hide Status Bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Tools.toggleFullscreen(this);

            final ArrayList<String> args = new ArrayList<>();
            // OpenSL ES audio output is used only when the device reports it and HWDEC is on;
            // otherwise the audiotrack output is used.
            HWDecoderUtil.AudioOutput audioOutput = HWDecoderUtil.getAudioOutputFromDevice();

            // Set Audio Output
            if (audioOutput == HWDecoderUtil.AudioOutput.OPENSLES && Tools.GetSetting(this, "HWDEC", false))
            {
                args.add("--aout=opensles");
            }
            else
            {
                args.add("--aout=android_audiotrack");
            }

            // Set Video Output
            if (Tools.GetSetting(this, "HWDEC", false))
            {
                // Video output: without HWDEC android-display is always forced. With HWDEC it is
                // forced only for .avi paths or the TvHead modes when forceAdDisp is set;
                // otherwise no --vout option is passed.
                if (path.toLowerCase().endsWith(".avi"))
                {
                    args.add("--vout=android-display");
                }
                else if (forceAdDisp && (videoMode.equals("TvHeadRec") || videoMode.equals("TvHeadLive")))
                {
                    args.add("--vout=android-display");
                }
            }
            else
            {
                args.add("--vout=android-display");
            }

            // Network Caching
            if (path.toLowerCase().startsWith("http")) { args.add("--network-caching=2000"); }

            // Setup Vlc
            libvlc = new LibVLC(this, args);
            // Paths starting with "http" (https included) also got 2000 ms network caching above.
            // The holder comes from onResume, so createPlayer needs onResume to have run first.
            holder.setKeepScreenOn(true);
            // The player stopped by the last releasePlayer is freed when its successor is made.
            if (mMediaPlayer != null) { mMediaPlayer.release(); }
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            // The controller drives playback through this activity's MediaPlayerControl methods,
            // not the VLC player directly.
            controller.setMediaPlayer(this);
            controller.setAnchorView(findViewById(R.id.videoSurfaceContainer));

            // Subtitles
            vout = mMediaPlayer.getVLCVout();
            // Both surfaces are attached before play; attachViews(this) registers this activity to
            // receive onNewVideoLayout.
            vout.setVideoView(mSurface);
            vout.setSubtitlesView(mSurfaceSubtitles);
            vout.addCallback(this);
            vout.attachViews(this);

            // Start Video
            Media m = new Media(libvlc, Uri.parse(path));
            // Decoder choice mirrors the video output: .avi with HWDEC is decoded like any file
            // without HWDEC.
            if (Tools.GetSetting(this, "HWDEC", false))
            {
                if (path.toLowerCase().endsWith(".avi"))
                {
                    m.setHWDecoderEnabled(false, true);
                }
                else
                {
                    m.setHWDecoderEnabled(true, false);
                }
            }
            else
            {
                m.setHWDecoderEnabled(false, true);
            }
            mMediaPlayer.setMedia(m);
            m.release();
            // playerLoaded is set before play() so controller and key calls work as soon as events
            // start.
            playerLoaded = true;
            mMediaPlayer.play();
        }
        catch (Exception e)
        {
            // Any failure is only shown as a toast; playerLoaded stays false if it happened before
            // setMedia, so keys and controller calls do nothing.
            Tools.ShowToast(this, "Error: " + e.getMessage(), 1);
        }
    }

    // Release
    private void releasePlayer()
    {
        // Check
        playerLoaded = false;
        // A pending buffering dialog is closed even when there is nothing to release.
        if (progress != null && progress.isShowing()) { progress.cancel(); }
        // libvlc is null when nothing was created or it was already released, so a second call
        // stops here.
        if (libvlc == null) { return; }

        // Stop
        mMediaPlayer.stop();
        holder.setKeepScreenOn(false);
        vout.removeCallback(this);
        vout.detachViews();
        // With the holder null, setSize returns early until onResume takes a new holder.
        holder = null;
        libvlc.release();
        libvlc = null;
        // Cleared so the next player's first Playing event captures the duration and seeks again,
        // and updateView re-reads the size from the track.
        HasLoaded = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    // VideoLayout
    @Override
    public void onNewVideoLayout(final IVLCVout vout, final int width, final int height, final int visibleWidth, final int visibleHeight, final int sarNum, final int sarDen)
    {
        // Check
        if ((width * height) == 0)
        {
            // A zero width or height leaves vLayoutCalled unchanged and fills mVideoWidth and
            // mVideoHeight with the display's pixel size without redrawing.
            setVideoToScreen();
            return;
        }

        // Store
        vLayoutCalled = true;
        // From here on updateView uses the stored visible size and aspect ratio.
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;

        // Update View
        updateView();
    }

    // Key Down
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys are handled here only while a player is loaded; otherwise they take the default
        // route.
        if (playerLoaded)
        {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            {
                controller.PauseResume();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                // Seeking is delegated to the controller, which calls back into seekTo.
                controller.SeekVideoFwd();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                controller.SeekVideoBack();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
            {
                setResult(PLAY_NEXT);
                if (mMediaPlayer != null) { releasePlayer(); }
                finish();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND)
            {
                setResult(PLAY_PREV);
                if (mMediaPlayer != null) { releasePlayer(); }
                finish();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                // The position is captured before release so savePlayState in onDestroy stores it.
                setResult(RESULT_CANCELED);
                if (mMediaPlayer != null)
                {
                    mediaPlayCurrent = Math.round(mMediaPlayer.getTime());
                    releasePlayer();
                }
                finish();
                return true;
            }

        }

        // Other Keys
        return super.onKeyDown(keyCode, event);
    }

    // Back Button
    @Override
    public void onBackPressed()
    {
        // Same steps as the BACK key branch, with playerLoaded cleared first.
        playerLoaded = false;
        setResult(RESULT_CANCELED);
        if (mMediaPlayer != null)
        {
            mediaPlayCurrent = Math.round(mMediaPlayer.getTime());
            releasePlayer();
        }
        finish();
    }

    // Media Player Functions
    @Override
    public boolean canPause() { return true; }

    @Override
    public boolean canSeekBackward() { return true; }

    @Override
    public boolean canSeekForward() { return true; }

    @Override
    public int getBufferPercentage()
    {
        return 0;
    }

    @Override
    public int getCurrentPosition()
    {
        if (!playerLoaded) { return 0; }
        // Math.round on the long time returns an int in milliseconds.
        mediaPlayCurrent = Math.round(mMediaPlayer.getTime());
        // Also caches the position for savePlayState, as each TimeChanged event does.
        return Math.round(mMediaPlayer.getTime());
    }

    @Override
    public int getDuration()
    {
        if (!playerLoaded) { return 0; }
        return Math.round(mMediaPlayer.getLength());
    }

    @Override
    public boolean isPlaying()
    {
        if (!playerLoaded) { return false; }
        return isPlaying;
    }

    @Override
    public void pause()
    {
        if (!playerLoaded) { return; }
        mMediaPlayer.pause();
    }

    @Override
    public void seekTo(int i)
    {
        if (!playerLoaded) { return; }
        // Only seekable media move; the cached position takes the target so a later save uses it.
        if (mMediaPlayer.isSeekable())
        {
            mMediaPlayer.setTime(i);
            mediaPlayCurrent = Math.round(i);
        }
    }

    @Override
    public void hideSubs(boolean hide)
    {
        // Persisted so the next onResume starts with the same subtitle choice.
        subsDisabled = hide;
        Tools.SaveSetting(this, "DISABLESUBS", subsDisabled);
        SetSubTitle();
        controller.updateSubTitles();
    }

    @Override
    public void start()
    {
        if (!playerLoaded) { return; }
        mMediaPlayer.play();
    }

    @Override
    public boolean isFullScreen()
    {
        return IsFullScreen;
    }

    @Override
    public void toggleFullScreen()
    {
        if (!playerLoaded) { return; }
        // Only the flag reported by isFullScreen changes here; Tools.toggleFullscreen does the
        // window work.
        if (IsFullScreen) { IsFullScreen = false; } else { IsFullScreen = true; }
        Tools.toggleFullscreen(this);
    }

    @Override
    public String getPlayTitle()
    {
        // In TvHeadLive mode the title is re-read from Tools.CurrentPlaying on every call,
        // untrimmed.
        if (videoMode.equals("TvHeadLive")) { videoTitle = Tools.CurrentPlaying; }
        return videoTitle;
    }

    /**
     * Nothing is done on surface creation or destruction; sizing is driven by onNewVideoLayout and
     * Vout events.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout)
    {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout)
    {

    }

    // Update Layout
    private void updateLayout(int screenWidth, int screenHeight)
    {
        // Scale Variables
        float videoRatio;
        float screenRatio;

        // Check Window Size
        switch (surfaceMode)
        {
            // Only reached from updateView while the video size is unknown and the views match
            // their parents, so VLC does the scaling. setScale(0) with no forced aspect lets VLC
            // fit the picture to the window.
            case SURFACE_BEST_FIT:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
                break;

            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL:
                Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                {
                    return;
                }
                // Tracks rotated by 90 degrees have their width and height swapped before ratios
                // are taken.
                boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;

                if (surfaceMode == SURFACE_FIT_SCREEN)
                {
                    int videoWidth = vtrack.width;
                    int videoHeight = vtrack.height;

                    // Store video size
                    if (videoSwapped)
                    {
                        int swap = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = swap;
                    }
                    // The width is corrected for non-square pixels: 720x576 with SAR 16:15 becomes
                    // 768 wide.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoWidth = videoWidth * vtrack.sarNum / vtrack.sarDen;

                    videoRatio = (float) videoWidth / (float) videoHeight;
                    screenRatio = (float) screenWidth / (float) screenHeight;

                    float scale;
                    // 768x576 (ratio 1.33) on 1920x1080 (ratio 1.78) takes the first branch: scale
                    // 2.5 fills the width, and the 1440-pixel height is cropped.
                    if (screenRatio >= videoRatio)
                        scale = (float) screenWidth / videoWidth;
                    else
                        scale = (float) screenHeight / videoHeight;

                    mMediaPlayer.setScale(scale);
                    mMediaPlayer.setAspectRatio(null);
                }
                else
                {
                    // FILL forces the screen's own aspect ratio, stretching the picture; rotated
                    // tracks get the ratio reversed.
                    mMediaPlayer.setScale(0);
                    mMediaPlayer.setAspectRatio(!videoSwapped ? "" + screenWidth + ":"
                            + screenHeight : "" + screenHeight + ":" + screenWidth);
                }
                break;

            // Scale 1 shows one video pixel per screen pixel. FIT_HORIZONTAL and FIT_VERTICAL have
            // no case, so VLC's scale and aspect are left as they were.
            case SURFACE_ORIGINAL:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(1);
                break;

            case SURFACE_16_9:
                mMediaPlayer.setAspectRatio("16:9");
                mMediaPlayer.setScale(0);
                break;

            case SURFACE_4_3:
                mMediaPlayer.setAspectRatio("4:3");
                mMediaPlayer.setScale(0);
                break;
        }
    }

    // Update View
    private void updateView()
    {
        // Check Video Size
        if (mVideoWidth == 0 || mVideoHeight == 0)
        {
            // If no layout has arrived yet, the size is taken from the current video track when
            // one exists.
            Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
            if (vtrack != null)
            {
                mVideoWidth = vtrack.width;
                mVideoHeight = vtrack.height;
            }
        }

        // Disable Otherwise
        if (!vLayoutCalled)
        {
            // Before any onNewVideoLayout only the simpler setSize path runs.
            setSize();
            return;
        }

        // Enable Stretch
        if (Tools.GetSetting(getBaseContext(), "STRETCH", false))
        {
            // Get Video Type
            String viewType = Tools.GetSetting(MediaPlay.this, "VIEWTYPE", "BEST FIT");

            // Check
            switch (viewType)
            {
                // Unknown VIEWTYPE strings fall through default to best fit, as does STRETCH being
                // off.
                case "BEST FIT":
                default:
                    surfaceMode = SURFACE_BEST_FIT;
                    break;

                case "FILL":
                    surfaceMode = SURFACE_FILL;
                    break;

                case "FIT SCREEN":
                    surfaceMode = SURFACE_FIT_SCREEN;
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
            }
        }
        else // Best Fit
        {
            surfaceMode = SURFACE_BEST_FIT;
        }

        // Decor view size is 0 before the first layout pass, and the sanity check then returns
        // without sizing anything.
        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();

        // sanity check
        if (sw * sh == 0)
        {
            return;
        }

        mMediaPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // With no video size known, both views match their parents and VLC scales the picture
        // through updateLayout.
        if (mVideoWidth * mVideoHeight == 0)
        {
            // Fullscreen
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSurface.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);
            updateLayout(sw, sh);
            return;
        }

        // If the surface still matches its parent, VLC's own scaling is reset because the code
        // below places and sizes the surface itself.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT)
        {
            // We handle the placement of the video and surface, no scaling from vlc
            mMediaPlayer.setAspectRatio(null);
            mMediaPlayer.setScale(0);
        }

        double dw = sw, dh = sh;
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // The window size can disagree with the reported orientation, so it is swapped to match
        // it.
        if (sw > sh && portrait || sw < sh && !portrait)
        {
            dw = sh;
            dh = sw;
        }

        double ar, vw;
        // Equal SAR terms mean square pixels. With SAR 16:15, visible 720x576 gives vw 768 and ar
        // 1.333.
        if (mVideoSarDen == mVideoSarNum)
        {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        }
        else
        {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // Calculate newly computed aspect ratio
        double dar = dw / dh;

        // Perform calculations based on configuration
        switch (surfaceMode)
        {
            // dar is the display ratio. On 1920x1080 (dar 1.778) with ar 1.333, best fit takes the
            // else branch: width 1080 × 1.333 = 1440, giving a 1440x1080 frame with side bars.
            case SURFACE_BEST_FIT:
                if (dar < ar)
                {
                    dh = dw / ar;
                }
                else
                {
                    dw = dh * ar;
                }
                break;
            case SURFACE_FIT_SCREEN:
                // The opposite test to best fit: on the same 1920x1080 screen the height becomes
                // 1920 / 1.333 = 1440, filling the width and overflowing vertically.
                if (dar >= ar)
                {
                    dh = dw / ar; /* horizontal */
                }
                else
                {
                    dw = dh * ar; /* vertical */
                }
                break;
            case SURFACE_FILL:
                // FILL keeps the whole window size, stretching the picture.
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                {
                    dh = dw / ar;
                }
                else
                {
                    dw = dh * ar;
                }
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                {
                    dh = dw / ar;
                }
                else
                {
                    dw = dh * ar;
                }
                break;
            case SURFACE_ORIGINAL:
                // ORIGINAL uses the visible pixel size, with the width corrected by the SAR.
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
            case SURFACE_FIT_HORIZONTAL:
                // FIT_HORIZONTAL keeps the width and lets the height follow the ratio, which may
                // exceed the screen; FIT_VERTICAL is the reverse.
                dh = dw / ar;
                break;
            case SURFACE_FIT_VERTICAL:
                dw = dh * ar;
                break;
        }

        // Setup
        lp.width = (int) Math.ceil((dw * mVideoWidth / mVideoVisibleWidth));
        // The surface is enlarged by full over visible size so the visible region fills the frame:
        // a 1088-row buffer with 1080 visible rows in a 1080-high frame gets a 1088-high surface.
        // The frame below is floored to dw and dh and clips the extra.
        lp.height = (int) Math.ceil((dh * mVideoHeight / mVideoVisibleHeight));
        mSurface.setLayoutParams(lp);

        // Surface Frame
        ViewGroup.LayoutParams lp2 = mVideoSurfaceFrame.getLayoutParams();
        lp2.width = (int) Math.floor(dw);
        lp2.height = (int) Math.floor(dh);
        mVideoSurfaceFrame.setLayoutParams(lp2);
        mSurface.invalidate();

        // Subtitle size change
        mSubWidth = (int) Math.floor(dw);
        // The subtitle overlay takes the frame's size, unless subtitles are disabled.
        mSubHeight = (int) Math.floor(dh);
        SetSubTitle();
    }

    // Set Video Size
    private void setSize()
    {
        // Set New Size
        if (mVideoWidth * mVideoHeight <= 1
                || holder == null || mSurface == null)
            return;

        // get screen size
        Display display = getWindowManager().getDefaultDisplay();
        // Reached only with a nonzero video size and the views from onResume still present; the
        // real size of the default display is used, with width and height swapped to match the
        // orientation.
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        boolean isPortrait;
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (w > h && isPortrait || w < h && !isPortrait)
        {
            int i = w;
            w = h;
            h = i;
        }

        // Without STRETCH the area is letterboxed to the video ratio: 640x480 on 1920x1080 gives
        // 1440x1080. With STRETCH the full screen size is kept.
        if (!Tools.GetSetting(this, "STRETCH", false))
        {
            float videoWidth = mVideoWidth;
            float videoHeight = mVideoHeight;
            float videoAR = videoWidth / videoHeight;
            float screenAR = (float) w / (float) h;

            if (screenAR < videoAR)
                h = (int) (w / videoAR);
            else
                w = (int) (h * videoAR);
        }

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // The surface buffer was fixed at the video's own size above, so the view scales it to
        // this display size.
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();

        // set subtitle size
        mSubWidth = w;
        mSubHeight = h;
        SetSubTitle();
    }

    // Video to Screen Setting
    private void setVideoToScreen()
    {
        // Get Size
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);

        // Set To Screen
        mVideoWidth = dm.widthPixels;
        // Display pixels in the device's current order, not swapped for orientation; updateView
        // and setSize swap them later.
        mVideoHeight = dm.heightPixels;
    }

    // Touch Event Calls
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Check Button State
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getButtonState() == MotionEvent.BUTTON_SECONDARY)
        {
            // A secondary-button press exits exactly like back, capturing the position first.
            playerLoaded = false;
            setResult(RESULT_CANCELED);
            if (mMediaPlayer != null)
            {
                mediaPlayCurrent = Math.round(mMediaPlayer.getTime());
                releasePlayer();
            }
            finish();
            return true;
        }

        // Show Controller
        controller.show();

        // Check Gests
        if (!gestureEnabled) { return false; }

        // Screen Metrics
        DisplayMetrics screen = new DisplayMetrics();
        // The controller is shown on every touch, but with gestures off the event is left
        // unconsumed.
        getWindowManager().getDefaultDisplay().getMetrics(screen);

        if (mSurfaceYDisplayRange == 0)
            mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

        // Gesture distances
        float vsize = ev.getRawY() - mTouchY;
        // Distances are measured from the last ACTION_DOWN. coef is vertical over horizontal
        // movement; a purely vertical move divides by zero to Infinity, which counts as vertical.
        float hsize = ev.getRawX() - mTouchX;
        float coef = Math.abs(vsize / hsize);
        // Horizontal distance in centimetres: 400 pixels at 400 dpi is 2.54 cm.
        float hsizecm = hsize / screen.xdpi * 2.54f;

        // Touch position in video coordinates
        int[] location = new int[2];
        mSurface.getLocationOnScreen(location);
        // Touch positions are mapped into video pixel coordinates for the mouse events sent to
        // VLC.
        int x = Math.round((ev.getRawX() - location[0]) * mVideoWidth / mSurface.getWidth());
        int y = Math.round((ev.getRawY() - location[1]) * mVideoHeight / mSurface.getHeight());

        switch (ev.getAction())
        {
            // A new touch records its origin and the current volume and releases any gesture
            // claim.
            case MotionEvent.ACTION_DOWN:
                // Audio
                mTouchY = ev.getRawY();
                mVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Other
                mTouchAction = TOUCH_NONE;
                mTouchX = ev.getRawX();

                // clicks
                vout.sendMouseEvent(MotionEvent.ACTION_DOWN, 0, x, y);
                break;
            // Only the release applies the seek; MOVE events just preview the target time.
            case MotionEvent.ACTION_UP:

                // handle click event
                vout.sendMouseEvent(MotionEvent.ACTION_UP, 0, x, y);

                // Do Seek Touch
                doSeekTouch(coef, hsizecm, true);
                break;
            case MotionEvent.ACTION_MOVE:

                // mouse events
                vout.sendMouseEvent(MotionEvent.ACTION_MOVE, 0, x, y);

                // Use GEST?
                if (coef > 2f)
                {
                    // Volume / Brightness
                    if (!mEnableBrightnessGesture || (int) mTouchX > screen.widthPixels / 2)
                        doVolumeTouch(vsize);
                    // Mostly vertical moves (coef over 2) go to volume on the right half and
                    // brightness on the left; a touch exactly at the middle pixel counts as
                    // neither.
                    if (mEnableBrightnessGesture && (int) mTouchX < screen.widthPixels / 2)
                        doBrightnessTouch(vsize);
                }
                // Seek
                doSeekTouch(coef, hsizecm, false);
                break;
        }
        stoptimertask();
        // Every event restarts the fade timer, so the info text stays while touching and fades
        // 1500 ms after the last event.
        startTimer();
        // The event counts as consumed only once a gesture has claimed the sequence.
        return mTouchAction != TOUCH_NONE;
    }

    // Seek Touch
    private void doSeekTouch(float coef, float gesturesize, boolean seek)
    {
        // Amount of touch to skip
        if (coef > 0.5 || Math.abs(gesturesize) < 1 || !mCanSeek)
            return;

        // Moves that are not mostly horizontal (coef over 0.5) or shorter than 1 cm never seek,
        // and an earlier volume or brightness claim blocks seeking.
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_SEEK)
            return;

        mTouchAction = TOUCH_SEEK;

        // No seek action if length unknown
        long length = mMediaPlayer.getLength();
        long time = mMediaPlayer.getTime();

        // The jump grows with the fourth power of the distance: 4 cm gives 3000 + 600000 × 0.0625
        // = 40500 ms forward, 8 cm gives 603000 ms, and -2 cm gives about -5343 ms.
        int jump;

        // Jump grows with the gesture length
        jump = (int) (Math.signum(gesturesize) * ((600000 * Math.pow((gesturesize / 8), 4)) + 3000));

        // Adjust the jump
        if ((jump > 0) && ((time + jump) > length))
            jump = (int) (length - time);
        // Together with the check above, this clamps the target to the range from 0 to the media
        // length.
        if ((jump < 0) && ((time + jump) < 0))
            jump = (int) -time;

        // Jump !
        if (seek && length > 0)
            mMediaPlayer.setTime(time + jump);

        // A length of 0 or less means the length is unknown: nothing is applied and "Unavailable"
        // is shown.
        if (length > 0)
            // Show the jump's size
            showInfo(stringForTime((int) time + jump));
        else
            showInfo("Unavailable");
    }

    // Volume Touch
    private void doVolumeTouch(float y_changed)
    {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME)
            return;

        // An upward swipe has a negative vsize and so a positive delta, which is scaled by the
        // display range and then clamped to 0 through mAudioMax.
        int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);

        int vol = (int) Math.min(Math.max((mVol) + delta, 0), mAudioMax);

        // A zero delta does not claim the gesture, so a small vertical drift can still turn into a
        // seek.
        if (delta != 0)
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            mTouchAction = TOUCH_VOLUME;
            showInfo("Volume: \u00A0" + Integer.toString(vol));
        }
    }

    // HW Brightness
    private void initBrightnessTouch()
    {
        float brightnesstemp = .01f;

        // Initialize the layoutParams screen brightness
        try
        {
            // The system brightness (0–255) is scaled to 0–1 for the window; if the setting is
            // missing, 0.01 is used.
            brightnesstemp = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightnesstemp;
        getWindow().setAttributes(lp);
        mIsFirstBrightnessGesture = false;
    }

    // Brightness Touch
    private void doBrightnessTouch(float y_changed)
    {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS)
            return;

        if (mIsFirstBrightnessGesture)
        {
            initBrightnessTouch();
        }

        mTouchAction = TOUCH_BRIGHTNESS;
        // The delta comes from the whole distance since ACTION_DOWN and is added on every MOVE
        // event, so a swipe across the full range adds 0.07 per event while it is held.
        float delta = -y_changed / mSurfaceYDisplayRange * 0.07f;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1f);
        getWindow().setAttributes(lp);
        // Brightness is clamped to 0.01–1 and shown on a 0–15 scale, so 1.0 shows as 15.
        showInfo("Brightness: \u00A0" + Math.round(lp.screenBrightness * 15));
    }

    // Info Display
    private void showInfo(String text)
    {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
    }

    // Info Timer
    private void fadeOutInfo()
    {
        // The fade animation runs only when the text is visible; the view is made invisible either
        // way.
        if (mInfo.getVisibility() == View.VISIBLE)
            mInfo.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        mInfo.setVisibility(View.INVISIBLE);
    }

    // Timer
    public void startTimer()
    {
        timer = new Timer();
        initializeTimerTask();
        // The first and only useful run comes 1500 ms after scheduling, because the task cancels
        // its own timer.
        timer.schedule(timerTask, 1500, 5000);
    }

    // Timer Task
    public void initializeTimerTask()
    {
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                stoptimertask();
                // Runs on the Timer thread, so the fade is handed to the UI thread. stoptimertask
                // first cancels the timer so the 5000 ms repeat never fires.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fadeOutInfo();
                    }
                });
            }
        };
    }

    // Stop Timer Task
    public void stoptimertask()
    {
        // Does nothing when no timer exists, so it can be called before every restart.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    // String Format
    StringBuilder mFormatBuilder;
    Formatter mFormatter;

    /**
     * The Formatter appends to mFormatBuilder, which is cleared before each call.
     */
    private String stringForTime(int timeMs)
    {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0)
        {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        else
        {
            // 3725000 ms gives "1:02:05", and 65000 ms gives "01:05".
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    // Event Listener
    private class MyPlayerListener implements MediaPlayer.EventListener
    {
        private WeakReference<MediaPlay> mOwner;

        public MyPlayerListener(MediaPlay owner)
        {
            // The weak reference lets the activity be collected while the player still holds this
            // listener.
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event)
        {
            MediaPlay player = mOwner.get();

            switch (event.type)
            {
                case MediaPlayer.Event.EndReached:
                    // At the end of the media the caller gets RESULT_OK and the activity closes.
                    setResult(RESULT_OK);
                    player.releasePlayer();
                    finish();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    // The first time update shows that playback has started, which closes the
                    // buffering dialog.
                    if (progress.isShowing())
                    {
                        progress.cancel();
                    }
                    mediaPlayCurrent = Math.round(mMediaPlayer.getTime());
                    break;
                case MediaPlayer.Event.Playing:
                    if (!HasLoaded)
                    {
                        HasLoaded = true;
                        mediaPlayDuration = Math.round(mMediaPlayer.getLength());
                        // The resume seek applies only to paths with a slash: the saved LASTTIME
                        // wins when the name after the last slash matches lastPlayed, for example
                        // "film.mkv" from "/media/film.mkv"; otherwise the in-session position
                        // from onPause is used if the media is seekable.
                        if (mFilePath.contains("/"))
                        {
                            String fileName = mFilePath.substring(mFilePath.lastIndexOf("/") + 1);
                            if (fileName.equals(lastPlayed) && lastTime > 0)
                            {
                                mMediaPlayer.setTime(lastTime);
                            }
                            else if (mMediaPlayer.isSeekable() && mediaPlayPosition > 0)
                            {
                                mMediaPlayer.setTime(mediaPlayPosition);
                            }
                        }
                    }
                    isPlaying = true;
                    controller.updatePausePlay();
                    // With several subtitle tracks the last one listed is selected; with a single
                    // track only the controller is refreshed.
                    if (mMediaPlayer.getSpuTracksCount() > 0)
                    {
                        if (mMediaPlayer.getSpuTracksCount() == 1)
                        {
                            controller.updateSubTitles();
                        }
                        else
                        {
                            MediaPlayer.TrackDescription[] spuTracks = mMediaPlayer.getSpuTracks();
                            mMediaPlayer.setSpuTrack(spuTracks[spuTracks.length - 1].id);
                            controller.updateSubTitles();
                        }
                    }
                    break;
                case MediaPlayer.Event.Paused:
                    isPlaying = false;
                    controller.updatePausePlay();
                    break;
                case MediaPlayer.Event.Stopped:
                    break;
                case MediaPlayer.Event.EncounteredError:
                    // On error the player is released and RESULT_OK is set, but the activity does
                    // not finish here.
                    setResult(RESULT_OK);
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.Vout:
                    // Until onNewVideoLayout has reported, a video output sizes the view from the
                    // track, or from the screen when there is no track; updateView then takes its
                    // setSize path.
                    if (!vLayoutCalled)
                    {
                        // Get Track
                        Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                        if (vtrack != null)
                        {
                            mVideoWidth = vtrack.width;
                            mVideoHeight = vtrack.height;
                        }
                        else
                        {
                            setVideoToScreen();
                        }

                        // Set View
                        updateView();
                    }
                    break;
            }
        }
    }

    // Save Play State
    private void savePlayState()
    {
        // Set Last Time
        if (mediaPlayCurrent >= 5000 && (mediaPlayCurrent + 5000) < mediaPlayDuration)
        {
            // Resume point is rewound 4000 ms from where playback stopped, so 65000 ms resumes at
            // 61000 ms. Positions under 5000 ms, or within 5000 ms of the end, store 0.
            lastTime = mediaPlayCurrent - 4000;
        }
        else
        {
            lastTime = 0;
        }

        // Save to Settings: a 0 is saved only over this file's own resume time, which it clears.
        if ((lastTime > 0 || mFilePath.endsWith("/" + lastPlayed)) && mFilePath.contains("/"))
        {
            String fileName = mFilePath.substring(mFilePath.lastIndexOf("/") + 1);
            lastPlayed = fileName;
            // LASTPLAY and LASTTIME are written as a pair, so one file's resume point replaces
            // another's and only one is kept.
            Tools.SaveSetting(this, "LASTPLAY", fileName);
            Tools.SaveSetting(this, "LASTTIME", lastTime);
        }
    }
}
