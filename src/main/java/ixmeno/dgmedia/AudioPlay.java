package ixmeno.dgmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.HWDecoderUtil;

import ixmeno.classes.MediaControl;
import ixmeno.functions.Files;
import ixmeno.functions.Toasts;
import ixmeno.functions.Uncategorised;
import ixmeno.functions.isBooleans;
import ixmeno.views.VisualizerView;

//Audio player activity backed by LibVLC, showing tag info, album art and a waveform visualizer
public class AudioPlay extends Activity implements MediaControl.MediaPlayerControl{
    /**
     * Set true in createPlayer just before play and cleared by releasePlayer and by every exit
     * path; while false, the control methods below do nothing or report zero.
     */
    boolean playerLoaded = false;
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private String mFilePath;
    String audioTitle;
    TextView txtArtist, txtAlbum, txtYear, txtTrack;
    String strArtist, strAlbum, strYear, strTrack;
    ImageView imgAlbumArt;
    Bitmap album_img;
    private LibVLC libvlc;
    /**
     * Starts true and is then updated by the Playing and Paused player events; the controller
     * reads it through isPlaying().
     */
    boolean isPlaying = true;
    /**
     * Set on the first Playing event and not read anywhere else in this class.
     */
    boolean HasLoaded = false;
    boolean IsPlayList = false;
    String logoPath;
    ProgressDialog progress;
    /**
     * Custom result codes handed to setResult so the calling activity can tell a request for the
     * previous item apart from one for the next item.
     */
    int PLAY_PREV = 3462;
    int PLAY_NEXT = 2643;
    /**
     * Flipped by toggleFullScreen and reported to the controller through isFullScreen().
     */
    boolean IsFullScreen = true;
    //declare media controller object
    MediaControl controller;

    /**
     * Stays null until createPlayer runs; releasePlayer stops and releases it but does not set it
     * back to null.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Built at field initialisation with this activity as its owner, then attached in
     * createPlayer.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    private IMedia.EventListener mediaEventListener = new MediaEventListener();

    /**
     * Handles metadata changes on the current media by showing the NowPlaying value in the artist
     * field. For playlist streams it then splits that value on " - ". For example, "Band - Song"
     * gives artist "Band" and track "Song". With "A - B - C" the split gives three parts, and only
     * "A" and "B" are used.
     */
    private class MediaEventListener implements IMedia.EventListener
    {
        @Override
        public void onEvent(IMedia.Event event)
        {
            if(event.type == IMedia.Event.MetaChanged) {
                // The media is fetched from the player on each event, so an event after the media
                // was detached finds null and is ignored.
                IMedia media = mMediaPlayer.getMedia();
                if(media != null) {
                    String strArtistTmp = media.getMeta(IMedia.Meta.NowPlaying);
                    if (strArtistTmp != null && !strArtistTmp.isEmpty()) {
                        strArtist = strArtistTmp;
                        txtArtist.setText(strArtist);
                        if (IsPlayList) {
                            //streams report "artist - title" as now playing
                            String nowPlaying = strArtist;
                            if (nowPlaying.contains(" - ")) {
                                String[] parts = nowPlaying.split(" - ");
                                if (parts.length > 1) {
                                    strTrack = parts[1];
                                    audioTitle = strTrack;
                                    strArtist = parts[0];
                                    txtArtist.setText(strArtist);
                                    txtTrack.setText(strTrack);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this has to stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//hides the title from showing on the header
        // In Samsung DeX desktop mode the status bar is left visible.
        if (!isBooleans.IsDexMode(this))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//hides the header and status bar

        setContentView(R.layout.audio_play);
        //get the path to play from our intent
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to play, and the else branch at the end finishes the
        // activity.
        if (extras != null) {
            mFilePath = extras.getString("VURI");
            audioTitle = extras.getString("VTITLE");
            String urlMode =extras.getString("VMODE");
            if(urlMode != null && urlMode.equals("PlayList")){
                logoPath = extras.getString("LURI");
                IsPlayList = true;
            }
            // A title longer than 72 characters is cut to 70. Then everything from the last "."
            // onward is removed, so "my.song.mp3" becomes "my.song". Because replace removes every
            // occurrence of that suffix, a repeated ".mp3" inside the name is also dropped.
            if(audioTitle != null){
                if(audioTitle.length() >72)
                    audioTitle = audioTitle.substring(0,70);
                if(audioTitle.contains(".")){
                    String ext = audioTitle.substring(audioTitle.lastIndexOf("."));
                    audioTitle = audioTitle.replace(ext,"");
                }
            }
            // The dialog stays up until the first TimeChanged event or until releasePlayer cancels
            // it.
            progress = new ProgressDialog(this);
            progress.setMessage("Buffering...");
            progress.show();
            //bind our surface to the variable
            mSurface = findViewById(R.id.audioSurface);
            //declare a holder
            holder = mSurface.getHolder();
            //set UI variables
            txtArtist = findViewById(R.id.artist);
            txtTrack = findViewById(R.id.track);
            txtAlbum = findViewById(R.id.album);
            txtYear = findViewById(R.id.year);
            imgAlbumArt = findViewById(R.id.album_art);
            // The track field starts with the cleaned intent title and the others start empty; the
            // tag thread overwrites them later.
            strArtist = "";
            strTrack = audioTitle;
            strAlbum = "";
            strYear = "";
            txtArtist.setText(strArtist);
            txtTrack.setText(strTrack);
            txtAlbum.setText(strAlbum);
            txtYear.setText(strYear);

            if(IsPlayList){
                // The extra can arrive as the literal text "null", so that case is skipped like an
                // empty path.
                if (logoPath != null && !logoPath.isEmpty() && !logoPath.equals("null")) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                //load the logo, from cache if present
                                String logo = logoPath.substring(logoPath.lastIndexOf("/"));
                                String fol = getBaseContext().getCacheDir().getPath();
                                File check = new File(fol + logo);
                                if (!check.exists()) {
                                    URL logoPic = new URL(logoPath);
                                    InputStream logoIn = logoPic.openConnection().getInputStream();
                                    // Decoded off the UI thread; the bitmap is also kept in
                                    // album_img so drawUI can restore it after a configuration
                                    // change.
                                    album_img = BitmapFactory.decodeStream(logoIn);
                                    logoIn.close();
                                    //save this in the cache
                                    Files.saveBitmap(album_img, fol + logo);
                                } else {
                                    album_img = Files.loadBitmap(fol + logo);
                                }

                                // Views may only be changed on the UI thread, so the finished
                                // bitmap is handed over through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //we have the album art we can set it now
                                        imgAlbumArt.setImageBitmap(album_img);
                                    }
                                });
                            } catch (Exception e) {
                                //logo is optional, ignore failures
                            }
                        }
                    }).start();
                }
            }else {
                //dig for the album art
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Switches the tag library to its Android mode before any file is read.
                        TagOptionSingleton.getInstance().setAndroid(true);
                        //grab ext of file
                        String fileExt = mFilePath.substring(mFilePath.lastIndexOf("."));
                        File check;
                        if (mFilePath.startsWith("smb://")) {
                            //copy the start of the remote file into cache so the tags can be read
                            try (BufferedInputStream in = new BufferedInputStream(new SmbFileInputStream(new SmbFile(mFilePath)));
                                 FileOutputStream out = new FileOutputStream(getBaseContext().getCacheDir() + "/audio" + fileExt)) {
                                // Copies in 1024-byte chunks and stops at the first read that
                                // brings the total to 1,500,000 bytes or more, so the cached copy
                                // holds fewer than 1,501,024 bytes. Tags stored near the start of
                                // the file fall inside this range.
                                byte[] buffer = new byte[1024];
                                int read;
                                int totalRead = 0;
                                while ((read = in.read(buffer)) != -1) {
                                    totalRead += read;
                                    out.write(buffer, 0, read);
                                    if (totalRead >= 1500000)
                                        break;
                                }
                            } catch (IOException e) {
                                // A failed copy is only reported; check below still points at the
                                // cache path, and the tag read then fails and takes one of the
                                // catch branches.
                                displayError(" " + e.getMessage());
                            }
                            // Remote files are read from the partial cached copy, never from the
                            // share itself.
                            check = new File(getBaseContext().getCacheDir() + "/audio" + fileExt);
                        } else
                            check = new File(mFilePath.replace("file://", ""));

                        try {
                            //get file tags
                            Tag tags = AudioFileIO.read(check).getTag();
                            if (tags != null) {
                                // Only non-empty tag fields replace the defaults set in onCreate.
                                if (!tags.getFirst(FieldKey.ARTIST).isEmpty())
                                    strArtist = tags.getFirst(FieldKey.ARTIST);

                                if (!tags.getFirst(FieldKey.ALBUM).isEmpty())
                                    strAlbum = tags.getFirst(FieldKey.ALBUM);

                                if (!tags.getFirst(FieldKey.YEAR).isEmpty() || !tags.getFirst(FieldKey.YEAR).equals("0")) {
                                    strYear = tags.getFirst(FieldKey.YEAR);
                                    // A year tag of "0" is shown as an empty field.
                                    if (strYear.equals("0"))
                                        strYear = "";
                                }

                                if (!tags.getFirst(FieldKey.TITLE).isEmpty())
                                    strTrack = tags.getFirst(FieldKey.TITLE);

                                //now update UI
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (strYear.equals("0"))
                                            strYear = "";
                                        txtArtist.setText(strArtist);
                                        txtAlbum.setText(strAlbum);
                                        txtYear.setText(strYear);
                                        txtTrack.setText(strTrack);
                                    }
                                });

                                //now digg for album art
                                Artwork artwork = tags.getFirstArtwork();
                                if (artwork != null) {
                                    byte[] rawArt = artwork.getBinaryData();
                                    if (rawArt.length != 0) {
                                        String artPath = getBaseContext().getCacheDir() + "/art.tmp";
                                        FileOutputStream fos = new FileOutputStream(new File(artPath));
                                        fos.write(rawArt);
                                        fos.flush();
                                        fos.close();
                                        album_img = BitmapFactory.decodeFile(artPath);
                                        //we have the album art we can set it now
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                imgAlbumArt.setImageBitmap(album_img);
                                            }
                                        });
                                        //delete the file that was saved
                                        File check2 = new File(artPath);
                                        if (check2.exists())
                                            check2.delete();
                                    }
                                }
                            }
                        } catch (NullPointerException e) {
                            displayError(" " + e.getMessage());
                        } catch (IOException e) {
                            displayError(" " + e.getMessage());
                        } catch (CannotReadException e) {
                            displayError(" " + e.getMessage());
                        } catch (ReadOnlyFileException e) {
                            displayError(" " + e.getMessage());
                        } catch (InvalidAudioFrameException e) {
                            displayError(" " + e.getMessage());
                        } catch (TagException e) {
                            displayError(" " + e.getMessage());
                        } catch (NoSuchMethodError e) {
                            displayError(" " + e.getMessage());
                        } catch (VerifyError e) {
                            displayError(" " + e.getMessage());
                        }

                        //delete the old file we downloaded into cache
                        File toDel = new File(getBaseContext().getCacheDir() + "/audio" + fileExt);
                        if (toDel.exists()) {
                            toDel.delete();
                        }
                    }
                }).start();
            }
            //instantiate the media controller
            controller = new MediaControl(this);

            //allow quick switch if playlist
            controller.setPrevNextListeners(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playerLoaded = false;//kill off flag
                    setResult(PLAY_NEXT);//set next URI if any
                    if (mMediaPlayer != null)//check to see if player is not null
                        releasePlayer();
                    finish();//kill off this activity
                }
            }, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playerLoaded = false;//kill off flag
                    setResult(PLAY_PREV);//set previous URI if any
                    if (mMediaPlayer != null)//check to see if player is not null
                        releasePlayer();
                    finish();//kill off this activity
                }
            });

            try
            {
                //create the player once the window is ready
                getWindow().getDecorView().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // load audio content and setup player here
                        createPlayer(mFilePath);
                    }
                });
            } catch (Exception e) {
                createPlayer(mFilePath);//init normally
            }
        }else
            finish();//finish this activity
    }

    /**
     * Rebuilds the screen after a configuration change. It re-inflates the layout, restores text
     * and art from the saved string fields and album_img, and creates a new controller bound to
     * the new views. The old visualizer is released and a new one is added to the new layout's
     * container, because the old views are gone.
     */
    private void drawUI(){
        setContentView(R.layout.audio_play);
        //set UI variables
        txtArtist = findViewById(R.id.artist);
        txtTrack = findViewById(R.id.track);
        txtAlbum = findViewById(R.id.album);
        txtYear = findViewById(R.id.year);
        imgAlbumArt = findViewById(R.id.album_art);
        txtArtist.setText(strArtist);
        txtTrack.setText(strTrack);
        txtAlbum.setText(strAlbum);
        txtYear.setText(strYear);
        if(album_img != null)
            imgAlbumArt.setImageBitmap(album_img);

        //instantiate a fresh media controller for the new layout
        controller = null;
        controller = new MediaControl(this);

        //allow quick switch if playlist
        controller.setPrevNextListeners(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playerLoaded = false;//kill off flag
                setResult(PLAY_NEXT);//set next URI if any
                if (mMediaPlayer != null)//check to see if player is not null
                    releasePlayer();
                finish();//kill off this activity
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playerLoaded = false;//kill off flag
                setResult(PLAY_PREV);//set previous URI if any
                if (mMediaPlayer != null)//check to see if player is not null
                    releasePlayer();
                finish();//kill off this activity
            }
        });

        //now set media player the controls will be over the surface
        controller.setMediaPlayer(this);
        //set the anchor id to the primary container which is the surface's container and then show
        controller.setAnchorView((FrameLayout) findViewById(R.id.audioSurfaceContainer));
        // The player already exists at this point, so the new controller is attached and shown at
        // once.
        controller.show(-1);

        //get rid of the old visualizer
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        //create this here
        mLinearLayout = findViewById(R.id.visualizer);
        createVisualizer();
        if (mVisualizer != null)
            mVisualizer.setEnabled(true);
    }
    @Override
    protected void onPause() {
        super.onPause();
            //keep everything running in dex mode
            if(isBooleans.IsDexMode(this))
                return;

            if(isFinishing()) {
                if (mVisualizer != null) {
                    mVisualizer.release();
                }
            }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        drawUI();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //allow the screen to dim again
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        releasePlayer();
    }
    private void createPlayer(String filePath)
    {
        try
        {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            //set full screen locked
            Uncategorised.toggleFullscreen(this);
            final ArrayList<String> options = new ArrayList<String>();
            if(HWDecoderUtil.getAudioOutputFromDevice() == HWDecoderUtil.AudioOutput.OPENSLES)
                options.add("--aout=opensles");
            else
                options.add("--aout=android_audiotrack");

            // Can throw if the native library fails to load; the catch below turns that into a
            // toast.
            libvlc = new LibVLC(this,options);
            //do not dim screen if playing
            holder.setKeepScreenOn(true);
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            //now set media player the controls will be over the surface
            controller.setMediaPlayer(this);
            //set the anchor id to the primary container which is the surface's container and then show
            controller.setAnchorView((FrameLayout) findViewById(R.id.audioSurfaceContainer));
            // The media is released right after setMedia because the player keeps its own
            // reference to it.
            Media m = new Media(libvlc,Uri.parse(filePath));
            m.setEventListener(mediaEventListener);
            mMediaPlayer.setMedia(m);
            m.release();
            // Set before play so the controller's first position and duration queries get real
            // values.
            playerLoaded=true;
            mMediaPlayer.play();
            controller.show(-1);

            mLinearLayout = findViewById(R.id.visualizer);
            createVisualizer();
            if (mVisualizer != null)
                mVisualizer.setEnabled(true);

        }catch (Exception ex){
            Toasts.ShowToast(this,"Error: "+ex.getMessage(),Toast.LENGTH_LONG);
        }
        //finally set up a touch listener to show media controls, a secondary click closes the player
        mSurface.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY){
                    playerLoaded = false;//kill off flag
                    setResult(RESULT_CANCELED);
                    if (mMediaPlayer != null)//check to see if player is not null
                        releasePlayer();
                    finish();//kill off this activity
                    return false;
                }
                controller.show(-1);
                return true;
            }
        });
    }
    /**
     * Can be called from several exit paths. The early return once libvlc is null makes every call
     * after the first do nothing but clear the flag and the dialog.
     */
    private void releasePlayer()
    {
        playerLoaded = false;//kill off flag
        if (progress!=null && progress.isShowing())
            progress.cancel();
        if (libvlc == null)
            return;

        // The player is stopped and released before libvlc is released, so no playback runs on a
        // released instance.
        mMediaPlayer.stop();
        mMediaPlayer.release();
        holder = null;
        libvlc.release();
        libvlc = null;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (playerLoaded) {
            //if we are playing and key is clicked from media controller produce some action
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                controller.PauseResume();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                //seek fwd
                controller.SeekVideoFwd();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                //seek back
                controller.SeekVideoBack();
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                setResult(PLAY_NEXT);
                //kill off if any activities
                if (mMediaPlayer != null)
                    releasePlayer();
                finish();
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                setResult(PLAY_PREV);

                //kill off if any activities
                if (mMediaPlayer != null)
                    releasePlayer();
                finish();
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                if (mMediaPlayer != null)//check to see if player is not null
                    releasePlayer();
                finish();//kill off this activity
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onBackPressed(){
        playerLoaded = false;//kill off flag
        setResult(RESULT_CANCELED);
        if (mMediaPlayer != null)//check to see if player is not null
            releasePlayer();
        finish();//kill off this activity
        super.onBackPressed();
    }
    /**
     * Fixed capability answers for the controller: buffering is reported as 0 and pause and both
     * seek directions are always offered.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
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
    public String getPlayTitle() {
        // Returns no title, so the controller gets nothing from here to show.
        return null;
    }
    @Override
    public int getCurrentPosition() {
        // getTime returns milliseconds as a long. It is widened to float for Math.round, so values
        // stay exact up to 16,777,216 ms, about 4.66 hours.
        if (!playerLoaded)
            return 0;
        return Math.round(mMediaPlayer.getTime());
    }
    @Override
    public int getDuration() {
        if (!playerLoaded)
            return 0;
        // Uses the same long-to-float rounding as getCurrentPosition, on the media length in
        // milliseconds.
        return Math.round(mMediaPlayer.getLength());
    }
    @Override
    public boolean isPlaying() {
        if (!playerLoaded)
            return false;
        return isPlaying;
    }
    @Override
    public void pause() {
        if (!playerLoaded)
            return;
        mMediaPlayer.pause();
    }
    @Override
    public void seekTo(int i) {
        // The position is in milliseconds and is applied only when the player reports the stream
        // as seekable; live streams usually are not.
        if (!playerLoaded)
            return;

        if(mMediaPlayer.isSeekable())
            mMediaPlayer.setTime(i);
    }
    @Override
    public void hideSubs(boolean isHidden) {
        // Asks the controller to refresh its subtitle state.
        controller.updateSubTitles();
    }
    @Override
    public void start() {
        if (!playerLoaded)
            return;
        mMediaPlayer.play();
    }

    @Override
    public boolean isFullScreen() {
        return IsFullScreen;
    }

    @Override
    public void toggleFullScreen() {
        // The flag flips only while a player is loaded, and the window mode is switched to match.
        if (!playerLoaded)
            return;
        if(IsFullScreen)
            IsFullScreen =  false;
        else
            IsFullScreen =  true;
        Uncategorised.toggleFullscreen(this);
    }
    /**
     * Turns player events into UI and result changes. End of track and playback errors both return
     * RESULT_OK and release the player, but only end of track closes the activity. Playing and
     * Paused update the play/pause button, and the first time update removes the buffering dialog.
     */
    private class MyPlayerListener implements MediaPlayer.EventListener
    {
        private WeakReference<AudioPlay> mOwner;
        MyPlayerListener(AudioPlay owner)
        {
            mOwner = new WeakReference<AudioPlay>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event)
        {
            // The owner is held weakly, but setResult, finish and the fields below are reached
            // through the enclosing activity.
            AudioPlay player = mOwner.get();
            switch(event.type)
            {
                case MediaPlayer.Event.EndReached:
                    // The caller receives RESULT_OK when a track plays to its end.
                    setResult(RESULT_OK);
                    player.releasePlayer();
                    finish();
                    break;
                case MediaPlayer.Event.Playing:
                    if(!HasLoaded)
                    {
                        HasLoaded =true;
                    }
                    isPlaying = true;
                    controller.updatePausePlay();
                    // The controller's subtitle state is refreshed only when the stream has
                    // subtitle tracks.
                    if(mMediaPlayer.getSpuTracksCount()>0)
                        controller.updateSubTitles();
                    break;
                case MediaPlayer.Event.Paused:
                    isPlaying = false;
                    controller.updatePausePlay();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    // The activity stays open after an error; only the player is released.
                    setResult(RESULT_OK);
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    //playback is progressing, drop the buffering dialog
                    if (progress.isShowing())
                        progress.cancel();
                    break;
                default:
                    break;
            }

        }
    }
    //       code for showing visualizer
    // height of the visualizer in dp
    private static final float VISUALIZER_HEIGHT_DIP = 50f;

    /**
     * Released in drawUI before being replaced, and in onPause when the activity is finishing.
     */
    Visualizer mVisualizer;

    private LinearLayout mLinearLayout;
    private VisualizerView mVisualizerView;

    /**
     * Adds a new waveform view to the visualizer container and attaches an audio visualizer to
     * session 0, the global output mix. It uses the largest capture size and half the maximum
     * capture rate, in millihertz. Only waveform capture is requested; the FFT callback stays
     * empty. Failures, such as a missing record-audio permission, leave the screen without a
     * waveform.
     */
    private void createVisualizer() {
        try {
            // Create a VisualizerView to display the audio waveform for the current settings
            mVisualizerView = new VisualizerView(this);
            mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(VISUALIZER_HEIGHT_DIP * getResources().getDisplayMetrics().density)));
            mLinearLayout.addView(mVisualizerView);

            // Create the Visualizer object on the global output mix
            mVisualizer = new Visualizer(0);
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    // Capture callbacks push each waveform buffer straight into the current view.
                    mVisualizerView.updateVisualizer(bytes);
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
        } catch (Exception e) {
            //visualizer is optional, ignore failures
        }
    }

    private void displayError(final String errMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
