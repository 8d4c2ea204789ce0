/*
 * Plays a remote audio playlist through libVLC, with track text, cover art, a control overlay and
 * a waveform display. onCreate reads a playlist address and title from the intent extras and
 * starts parseAccuList on a background thread. That method downloads the text, cuts entries out by
 * string splitting and, on the first successful load, posts startPlay(0) to the UI thread. Each
 * start, next or previous step tears down and rebuilds the LibVLC instance and its player, then
 * refreshes the text, fetches the art on its own thread and rebuilds the MediaControl and
 * Visualizer. Player events advance the list, and a reload fetched at the last entry waits in
 * nextItems until playNext moves past the end.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.HWDecoderUtil;

import ixmeno.classes.MediaControl;
import ixmeno.classes.listItem;
import ixmeno.constants.Globals;
import ixmeno.functions.Toasts;
import ixmeno.functions.Uncategorised;
import ixmeno.functions.httpData;
import ixmeno.functions.isBooleans;
import ixmeno.views.VisualizerView;

/**
 * Serves as the MediaPlayerControl for its own overlay. Most player calls check playerLoaded
 * first, so before createPlayer succeeds or after releasePlayer they return 0 or false, or do
 * nothing.
 */
public class AudioListPlay extends Activity implements MediaControl.MediaPlayerControl {

    /**
     * Converted to pixels with the display density in createVisualizer; at density 2.0 the strip
     * is 100 px tall.
     */
    private static final float VISUALIZER_HEIGHT_DIP = 50f;

    /**
     * Replaced by a new instance in every updateController call, on each track change and in
     * drawUI; key handling and player events reach whichever instance is current.
     */
    MediaControl controller;
    String mediaPath;
    /**
     * Shown in onCreate and cancelled by whichever comes first: the first successful list load, a
     * TimeChanged event or onDestroy.
     */
    ProgressDialog progress;
    String audioTitle;
    String plUrl;
    String logoPath;
    /**
     * Joined entry strings from the last parse, after filter has dropped the null slots.
     */
    ArrayList<String> items;
    String strArtist,strTrack,strAlbum,strYear;
    TextView txtArtist,txtTrack,txtAlbum,txtYear;
    Bitmap album_img;
    ImageView imgAlbumArt;
    /**
     * Playlist being played; selectedPosition indexes it and listMax holds its length.
     */
    listItem[] listItems;
    /**
     * Reloaded list fetched while the last entry plays; playNext swaps it in once it moves past
     * the end, then clears it.
     */
    listItem[] nextItems;
    int listMax;
    boolean playerLoaded = false;
    /**
     * Mirrors the player from Playing and Paused events rather than querying libVLC; starts true.
     */
    boolean isPlaying = true;
    boolean HasLoaded = false;
    /**
     * False until the first parse finishes: that parse starts playback, and every later one only
     * fills nextItems.
     */
    boolean hasLoadedPlUrl = false;
    /**
     * playNext may briefly set -1 here, so that its increment lands on index 0 of a swapped-in
     * list.
     */
    int selectedPosition = 0;
    boolean IsFullScreen = true;
    private LibVLC libvlc;
    private MediaPlayer mMediaPlayer = null;
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    /**
     * Created once with the activity and attached to each new MediaPlayer in createPlayer.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    /**
     * Attached to each Media built in the play methods.
     */
    private IMedia.EventListener mediaEventListener = new MediaEventListener();

    private VisualizerView mVisualizerView;
    private LinearLayout mLinearLayout;
    Visualizer mVisualizer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Skipped when isBooleans.IsDexMode reports true, so the window keeps its normal
        // decorations in that case.
        if (!isBooleans.IsDexMode(this)) { getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);}
        setContentView(R.layout.audio_play );
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to play, so the activity finishes before any view or
        // dialog is set up.
        if (extras != null ) {
            plUrl = extras.getString("PLURL");
            audioTitle = extras.getString("VTITLE");

            // The fetch runs on its own thread; with hasLoadedPlUrl false, its result starts
            // playback instead of waiting in nextItems.
            if (plUrl!=null && !plUrl.isEmpty()) {
                hasLoadedPlUrl = false;
                parseAccuList(plUrl);
            }
            if (audioTitle != null) {

                // Titles longer than 72 characters are cut to their first 70; titles of 71 or 72
                // characters are kept whole.
                if (audioTitle.length() > 72) {
                    audioTitle = audioTitle.substring(0, 70);
                }
                // Everything from the last dot on is removed, so "song.mp3" becomes "song";
                // replace removes every occurrence of that suffix text.
                if (audioTitle.contains(".")){
                    String extension = audioTitle.substring(audioTitle.lastIndexOf("."));
                    audioTitle = audioTitle.replace(extension,"");
                }


            }
        } else {
            finish();
            return;
        }

        progress = new ProgressDialog(this);
        progress.setMessage("Buffering...");
        progress.show();
        mSurface = findViewById(R.id.audioSurface);
        holder = mSurface.getHolder();
        holder.setKeepScreenOn(true);

        txtArtist = findViewById(R.id.artist);
        txtTrack = findViewById(R.id.track);
        txtAlbum = findViewById(R.id.album);
        txtYear = findViewById(R.id.year);
        imgAlbumArt = findViewById(R.id.album_art);
        strArtist = "";
        strTrack = audioTitle;
        strAlbum = "";
        strYear = "";
        txtArtist.setText(strArtist);
        txtTrack.setText(strTrack);
        txtAlbum.setText(strAlbum);
        txtYear.setText(strYear);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Uncategorised.toggleFullscreen(AudioListPlay.this);
    }
    /**
     * Re-inflates the layout, rebinds the views and restores the cached strings and cover bitmap,
     * then rebuilds the controller and visualizer. The player itself is not touched.
     */
    private void drawUI() {
        setContentView(R.layout.audio_play);
        txtArtist = findViewById(R.id.artist);
        txtTrack = findViewById(R.id.track);
        txtAlbum = findViewById(R.id.album);
        txtYear = findViewById(R.id.year);
        imgAlbumArt = findViewById(R.id.album_art);
        txtArtist.setText(strArtist);
        txtTrack.setText(strTrack);
        txtAlbum.setText(strAlbum);
        txtYear.setText(strYear);
        if (album_img != null) {
            imgAlbumArt.setImageBitmap(album_img);}


        // The old waveform view belonged to the discarded layout, so it is dropped and
        // createVisualizer adds a fresh one to the new container.
        mVisualizerView = null;
        updateController();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In DeX mode the visualizer is left running through pauses.
        if (isBooleans.IsDexMode(this)) {
            return;
        }
        // Released only when the activity is finishing, since a paused activity that stays alive
        // keeps drawing the waveform.
        if(isFinishing() && mVisualizer != null ){
            mVisualizer.release();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the views in place instead of restarting playback.
        drawUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playerLoaded = false;
        if(progress!=null&&progress.isShowing()){progress.cancel();}
        // libvlc is null when no player was created or it was already released, so teardown is
        // skipped.
        if (libvlc == null) {
            return;
        }
        mMediaPlayer.stop();
        mMediaPlayer.release();
        holder = null;
        libvlc.release();
        libvlc = null;
    }



    /**
     * Builds a new LibVLC and MediaPlayer pair. The audio output option follows what HWDecoderUtil
     * reports: OpenSL ES when the device uses it, AudioTrack otherwise. On an exception the error
     * is logged and playerLoaded keeps its earlier value.
     */
    private void createPlayer() {
        try {
            ArrayList<String> options = new ArrayList<String>();
            if (HWDecoderUtil.getAudioOutputFromDevice() == HWDecoderUtil.AudioOutput.OPENSLES) {
                options.add("--aout=opensles");
            } else {
                options.add("--aout=android_audiotrack");
            }
            libvlc = new LibVLC(this, options);
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            playerLoaded = true;

        } catch (Exception e) {
            Log.e("createPlayer", " " + Log.getStackTraceString(e));
        }
    }
    /**
     * Clears playerLoaded first so the guarded control methods stop touching the player; a second
     * call returns at the libvlc null check.
     */
    private void releasePlayer() {
        playerLoaded = false;
        if (libvlc == null) {
            return;
        }
        mMediaPlayer.stop();
        mMediaPlayer.release();
        libvlc.release();
        libvlc = null;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys are handled only while a player is loaded; otherwise, BACK included, they fall
        // through to the default handling.
        if (playerLoaded) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                controller.PauseResume();

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                controller.SeekVideoFwd();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                controller.SeekVideoBack();
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                playNext();
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                playPrev();
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 0 is Activity.RESULT_CANCELED.
                setResult(0);
                if (mMediaPlayer != null) { releasePlayer(); }
                finish();


            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        playerLoaded = false;
        setResult(0);
        if (mMediaPlayer != null) { releasePlayer(); }
        finish();
        super.onBackPressed();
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
    public int getBufferPercentage() {
        return 0;
    }
    @Override
    public int getCurrentPosition() {
        if (!playerLoaded) {
            return 0;
        }
        // libVLC reports the playback time in milliseconds; it is narrowed to int for the
        // controller.
        return (int) Math.round(mMediaPlayer.getTime());
    }
    @Override
    public int getDuration() {
        if (!playerLoaded) {
            return 0;
        }
        return (int) Math.round(mMediaPlayer.getLength());
    }
    @Override
    public boolean isPlaying() {
        if (!playerLoaded) {
            return false;
        }
        // Returns the flag kept by the Playing and Paused events, not a live query.
        return isPlaying;
    }
    @Override
    public void pause() {
        if (!playerLoaded) {
            return;
        }
        mMediaPlayer.pause();
    }
    @Override
    public void seekTo(int ms) {
        if (!playerLoaded) {
            return;
        }
        // Seeks on a stream that reports itself unseekable are ignored without notice.
        if(mMediaPlayer.isSeekable()){
            mMediaPlayer.setTime(ms);
        }
    }

    @Override
    public void hideSubs(boolean shouldShow) {
        // The argument is ignored; the controller is only asked to refresh its subtitle state.
        controller.updateSubTitles();

    }

    @Override
    public String getPlayTitle() {
        // No title is supplied to the controller.
        return null;
    }

    @Override
    public void start() {
        if (!playerLoaded) {
            return;
        }
        mMediaPlayer.play();
    }
    @Override
    public boolean isFullScreen() {
        return IsFullScreen;
    }
    @Override
    public void toggleFullScreen() {
        // Flips the flag and toggles the window mode; nothing changes while no player is loaded.
        if (!playerLoaded) {
            return;
        }
        if (IsFullScreen) {
            IsFullScreen = false;
        } else {
            IsFullScreen = true;
        }
        Uncategorised.toggleFullscreen(AudioListPlay.this);
    }

    private void createVisualizer() {
        // Create a VisualizerView, which renders the audio wave form.
        try {

            // The waveform view is reused across calls and is created and added to mLinearLayout
            // only when drawUI or first use has left it null.
            if (mVisualizerView == null) {
                mVisualizerView = new VisualizerView(this);
                mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(VISUALIZER_HEIGHT_DIP * getResources().getDisplayMetrics().density)));
                mLinearLayout.addView(mVisualizerView);
            }
            // Audio session 0 attaches the Visualizer to the global output mix rather than to one
            // player. If construction throws, mVisualizer stays null, since updateController
            // cleared it, and no waveform is drawn.
            mVisualizer = new Visualizer(0);
            final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate)     {
                    mVisualizerView.updateVisualizer(bytes);
                }
                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }
            };
            // getCaptureSizeRange returns [min, max], so index 1 asks for the largest capture
            // size.
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Half the maximum capture rate; waveform capture is on and FFT capture is off,
            // matching the empty FFT callback.
            mVisualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, false);
        } catch (Exception e) {
        }
    }
    private void displayError(final String errMsg) {
        AudioListPlay.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    private class MediaEventListener implements IMedia.EventListener {

        public MediaEventListener()
        {
        }

        @Override
        public void onEvent(IMedia.Event event)
        {
            switch(event.type) {
                case IMedia.Event.MetaChanged:
                    mMediaPlayer.getMedia();

                    break;

            }
        }

    }
    /**
     * Receives libVLC player events and drives the playlist and control state from them.
     */
    private class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<AudioListPlay> mOwner;

        public MyPlayerListener(AudioListPlay owner) {
            mOwner = new WeakReference<AudioListPlay>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            AudioListPlay player = mOwner.get();

            switch(event.type){
                case MediaPlayer.Event.EndReached:
                    AudioListPlay.this.playNext();
                    break;
                // An error also advances the list, so an entry that cannot be played is skipped
                // rather than stopping playback.
                case MediaPlayer.Event.EncounteredError:
                    AudioListPlay.this.playNext();
                    break;
                case MediaPlayer.Event.Playing:
                    if(AudioListPlay.this.HasLoaded==false)
                    {
                        AudioListPlay.this.HasLoaded=true;
                    }
                    AudioListPlay.this.isPlaying = true;
                    // The play and pause button follows the player's real state, including changes
                    // not made through the controller.
                    AudioListPlay.this.controller.updatePausePlay();
                    break;
                case MediaPlayer.Event.Paused:
                    AudioListPlay.this.isPlaying = false;
                    AudioListPlay.this.controller.updatePausePlay();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    // The first time update shows that audio is flowing, so the buffering dialog
                    // is dismissed.
                    if(AudioListPlay.this.progress.isShowing()){AudioListPlay.this.progress.cancel();}
                    break;

            }
        }
    }
    /**
     * Advances one entry. If the next index would pass listMax and no reloaded list waits, nothing
     * plays, but the list is still re-fetched.
     */
    private void playNext() {
        // A list fetched while the last entry played takes over once that entry is left.
        if(selectedPosition+1 >=listMax && nextItems != null) { listItems = nextItems; listMax = listItems.length; selectedPosition = -1; nextItems = null; }
        if(selectedPosition+1 <listMax ) {
            selectedPosition+=1;
            audioTitle = listItems[selectedPosition].name;
            if (audioTitle != null) {

                if (audioTitle.length() > 72) {
                    audioTitle = audioTitle.substring(0, 70);
                }
                // The extension is removed only when the entry's url does not start with "http";
                // otherwise the full name is kept, dots included.
                if (audioTitle.contains(".") && !listItems[selectedPosition].url.startsWith("http")) {
                    String extension = audioTitle.substring(audioTitle.lastIndexOf("."));
                    audioTitle = audioTitle.replace(extension, "");
                }

            }
            logoPath = listItems[selectedPosition].tag;
            // Each track gets a fresh LibVLC and player, and the Media must be built from that new
            // libvlc.
            releasePlayer();
            createPlayer();
            mediaPath = listItems[selectedPosition].url;
            Media media = new Media(libvlc, Uri.parse(mediaPath));
            media.setEventListener(mediaEventListener);
            updateTitle();
            updateLogo();
            mMediaPlayer.setMedia(media);
            // The player keeps its own reference after setMedia, so this local Media reference is
            // released.
            media.release();
            updateController();
            mMediaPlayer.play();
        }
        // Reaching the last index triggers a reload: with listMax 5, arriving at position 4
        // fetches again, and because hasLoadedPlUrl is true the result waits in nextItems.
        if(selectedPosition>=(listMax-1)){parseAccuList(plUrl);}
    }
    /**
     * Steps back only when the position is above 0; it never wraps to the end and never touches
     * nextItems. The remaining steps mirror playNext.
     */
    private void playPrev() {
        if(selectedPosition-1 >-1 ) {
            selectedPosition-=1;
            audioTitle = listItems[selectedPosition].name;
            if (audioTitle != null) {

                if (audioTitle.length() > 72) {
                    audioTitle = audioTitle.substring(0, 70);
                }
                if (audioTitle.contains(".") && !listItems[selectedPosition].url.startsWith("http")) {
                    String extension = audioTitle.substring(audioTitle.lastIndexOf("."));
                    audioTitle = audioTitle.replace(extension, "");
                }

            }
            logoPath = listItems[selectedPosition].tag;
            releasePlayer();
            createPlayer();
            mediaPath = listItems[selectedPosition].url;
            Media media = new Media(libvlc, Uri.parse(mediaPath));
            media.setEventListener(mediaEventListener);
            updateTitle();
            updateLogo();
            mMediaPlayer.setMedia(media);
            media.release();
            updateController();
            mMediaPlayer.play();
        }
    }
    /**
     * Precondition: selectedPosition must already equal position, because updateTitle reads
     * selectedPosition; parseAccuList sets it to 0 before posting this. Unlike playNext and
     * playPrev, no file extension is stripped from the title.
     */
    private void startPlay(int position) {
        audioTitle = listItems[position].name;
        if (audioTitle != null) {

            if (audioTitle.length() > 72) {
                audioTitle = audioTitle.substring(0, 70);
            }
        }
        logoPath = listItems[position].tag;
        mediaPath = listItems[position].url;
        releasePlayer();
        createPlayer();
        Media media = new Media(libvlc, Uri.parse(mediaPath));
        media.setEventListener(mediaEventListener);
        updateTitle();
        updateLogo();
        mMediaPlayer.setMedia(media);
        media.release();
        updateController();
        mMediaPlayer.play();
        // A one-entry list (listMax 1) triggers a reload as soon as its only entry starts.
        if(position>=(listMax-1)){parseAccuList(plUrl);}
    }
    /**
     * Detaches and clears the old controller, creates a new one wired to playNext and playPrev,
     * and rebuilds the visualizer. On the first call controller is null, so removeAllViews throws
     * and the empty catch absorbs it.
     */
    void updateController() {
        try {
            if (controller != null) {
                controller.setMediaPlayer(null);
            }
            controller.removeAllViews();
            controller.invalidate();

        } catch (Exception e) {

        }
        controller = null;
        controller = new MediaControl(this);

        controller.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        },new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPrev();
            }
        });
        controller.setMediaPlayer(this);
        // The overlay attaches to the container that holds the audio surface in the current
        // layout.
        controller.setAnchorView((FrameLayout) findViewById(R.id.audioSurfaceContainer));
        // Passing -1 keeps the controller shown with no timeout.
        controller.show(-1);
        // The previous Visualizer is released before a new one is made, and createVisualizer
        // assumes it starts from null.
        if (mVisualizer != null) { mVisualizer.release(); mVisualizer = null; }
        mLinearLayout = findViewById(R.id.visualizer);
        createVisualizer();
        // Capture is enabled only after createVisualizer has set the listener and capture size.
        if (mVisualizer != null) { mVisualizer.setEnabled(true); }

    }

    /**
     * Fills the four text fields from the current entry: name as artist, extra1 as track, extra2
     * as album and extra3 as year. The runnable reads selectedPosition when it runs, not when it
     * is posted.
     */
    void updateTitle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                strArtist = listItems[selectedPosition].name;
                strAlbum = listItems[selectedPosition].extra2;
                strYear = listItems[selectedPosition].extra3;
                strTrack = listItems[selectedPosition].extra1;

                txtArtist.setText(strArtist);
                txtTrack.setText(strTrack);
                txtAlbum.setText(strAlbum);
                txtYear.setText(strYear);

            }
        });
    }
    /**
     * The literal text "null" is treated like a missing address. A remote cover is downloaded on
     * its own thread and posted to the UI thread; otherwise the bundled default image is shown.
     * album_img keeps the last bitmap so drawUI can restore it.
     */
    private void updateLogo() {
        if (logoPath !=null && !logoPath.isEmpty() && !logoPath.equals("null")) {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Below Android M the address is switched from https to http before
                        // fetching.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            logoPath = logoPath.replace("https:", "http:");
                        }

                        URL imageUrl = new URL(logoPath);
                        URLConnection ucon = imageUrl.openConnection();

                        InputStream is = ucon.getInputStream();
                        album_img = BitmapFactory.decodeStream(is);
                        is.close();
                            AudioListPlay.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgAlbumArt.setImageBitmap(album_img);
                                }
                            });


                    } catch (Exception e) {
                        // On a failed download the previous cover stays on screen.
                        Log.e("Exception",  " " + e.getMessage()); }
                }
            });

            thread.start();
        } else {
            album_img = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
            AudioListPlay.this.runOnUiThread(new Runnable() {
                public void run() {
                    imgAlbumArt.setImageBitmap(album_img);
                }
            });
        }
    }
    /**
     * Keeps the non-null, non-empty strings in their original order: [null, "a", "", "b"] gives
     * ["a", "b"].
     */
    public ArrayList<String> filter(String[] strings) {

        ArrayList<String> selected = new ArrayList<>();
        for (String str : strings) {
            if (str != null && !str.isEmpty()) {
                selected.add(str);
            }
        }

        return selected;
    }
    /**
     * Downloads and parses the playlist on a new thread; it is called from onCreate and again when
     * the last entry starts. Data that is missing, empty or lacks the album marker shows a toast
     * and finishes the activity, and that holds for reloads during playback too.
     */
    void parseAccuList(final String acUrl) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                String data = httpData.getWebData(acUrl);


                if (data != null && !data.isEmpty() && data.contains("{\"album\":")) {

                    String[] entries;
                    // Part 0 is the text before the first album marker; the loop starts at 1, so
                    // it never yields an entry.
                    String[] parts = data.split("\\{\"album\":");
                    // entries has one slot per part. Slot 0 and every entry without a usable track
                    // artist stay null, and filter() later drops them.
                    entries = new String[parts.length];
                    String title;
                    String logoUrl;
                    String year;
                    String album;
                    String pathPrefix;
                    String artistName;
                    String songName;
                    String songUrl;
                    String trackTitle;

                    // Fields are pulled by string splitting, not JSON parsing. A part that lacks
                    // "title", "year" or "cdcover", or a track without "fn" or "title", is skipped
                    // like one without a usable track artist.
                    for (int i = 1; i < parts.length; i++) {
                        if (!parts[i].contains("\"title\": \"") || !parts[i].contains("\"year\": \"") || !parts[i].contains("\"cdcover\": \"")) { continue; }

                        // Each field is the text after the first occurrence of its key, up to the
                        // next double quote; Html.fromHtml then decodes entities.
                        title = parts[i].split("\"title\": \"")[1].split("\"")[0];
                        title =  Html.fromHtml(title).toString();
                        year = parts[i].split("\"year\": \"")[1].split("\"")[0];
                        year = Html.fromHtml(year).toString();
                        logoUrl = parts[i].split("\"cdcover\": \"")[1].split("\"")[0];
                        // The cdcover value is a path appended to a fixed cover base address.
                        logoUrl = "https://cdn.accuradio.com/static/images/covers300" + Html.fromHtml(logoUrl).toString();
                        if (parts[i].contains("\"track_artist\": \"")) {

                            // Only the text after the first track_artist key is searched for the
                            // track fields.
                            String[] parts2 = parts[i].split("\"track_artist\": \"");
                            if (parts2[1].contains("\"artistdisplay\": \"") && parts2[1].contains("\"fn\": \"") && parts2[1].contains("\"title\": \"")) {
                                artistName = parts2[1].split("\"artistdisplay\": \"")[1].split("\"")[0];
                                artistName = Html.fromHtml(artistName).toString();
                                // The stream path prefix comes from "primary", falling back to
                                // "secondary" when primary is absent or empty.
                                if (!parts2[1].contains("\"primary\": \"")) {
                                    pathPrefix = parts2[1].split("\"secondary\": \"")[1].split("\"")[0];

                                } else {
                                    pathPrefix = parts2[1].split("\"primary\": \"")[1].split("\"")[0];
                                    String[] chkArtist = parts2[1].split("\"primary\": \"")[1].split("\"");
                                    if (chkArtist[0].isEmpty()) {
                                        pathPrefix = parts2[1].split("\"secondary\": \"")[1].split("\"")[0];

                                    }
                                }
                                pathPrefix = Html.fromHtml(pathPrefix).toString();
                                songName = parts2[1].split("\"fn\": \"")[1].split("\"")[0];
                                songName = Html.fromHtml(songName).toString();

                                trackTitle = parts2[1].split("\"title\": \"")[1].split("\"")[0];
                                trackTitle = Html.fromHtml(trackTitle).toString();


                                // The stream address is the prefix followed by the fn value and
                                // ".m4a": prefix "P/" and fn "song" give "P/song.m4a".
                                songUrl = pathPrefix + songName + ".m4a";
                                // Empty fields become a single space. Without this, split(SPLTAG)
                                // would collapse a trailing empty year and fields[5] would be out
                                // of range.
                                if (trackTitle.isEmpty()) { trackTitle=" "; }
                                if (year.isEmpty()) { year=" "; }
                                if (title.isEmpty()) { title=" "; }

                                // Entry fields: artist, stream url, cover url, track, album, year
                                entries[i] = Uncategorised.parseJsString(artistName) + Globals.SPLTAG + songUrl.trim() + Globals.SPLTAG + logoUrl.trim() + Globals.SPLTAG +  Uncategorised.parseJsString(trackTitle) + Globals.SPLTAG + Uncategorised.parseJsString(title) + Globals.SPLTAG + year;

                            }
                        }
                    }

                    // Only the slots filled by the loop survive filtering.
                    items = filter(entries);

                    listItem[] loaded = new listItem[items.size()];

                    // After filter every item is non-null, so each slot of loaded receives an
                    // entry.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) != null) {
                            // String.split treats SPLTAG as a regular expression.
                            String fields[] = items.get(i).split(Globals.SPLTAG);
                            loaded[i] = new listItem();
                            loaded[i].name = fields[0];
                            loaded[i].url = fields[1];
                            loaded[i].tag = fields[2];
                            loaded[i].extra1 = fields[3];
                            loaded[i].extra2 = fields[4];
                            loaded[i].extra3 = fields[5];
                        }
                    }

                    // Only the first successful load starts playback. A later reload, fetched
                    // when the last entry starts, waits in nextItems for playNext.
                    if (hasLoadedPlUrl) { nextItems = loaded; } else if (loaded.length == 0) {
                        // No entry can be played: as with a list that has none.
                        AudioListPlay.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasts.ShowToast(getBaseContext(), "Failed to find playlist", 3000);
                            }
                        });
                        // Called from the background thread; the activity closes once the toast is
                        // posted.
                        finish();
                    } else {
                        listItems = loaded;
                        listMax = listItems.length;
                        // Set before the runnable is posted, so updateTitle inside startPlay reads
                        // index 0.
                        selectedPosition = 0;
                        if(progress!=null&&progress.isShowing()){progress.cancel();}
                        AudioListPlay.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPlay(selectedPosition);

                            }
                        });
                    }
                    // Set after both branches, so every later call treats its result as a reload.
                    hasLoadedPlUrl = true;
                } else {

                    // Reached when the download failed or lacked the album marker.
                    AudioListPlay.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toasts.ShowToast(getBaseContext(), "Failed to find playlist", 3000);
                        }
                    });

                    finish();
                }


            }
        });

        thread.start();
    }
}
