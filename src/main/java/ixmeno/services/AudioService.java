/*
 * Plays a playlist of local, SMB or HTTP audio with LibVLC as a foreground service, and mirrors
 * what is playing to a media session, a media-style notification and the app's screens through
 * local broadcasts. A "start_service" start command builds the session, notification and
 * receivers, then broadcasts "aservice-init". After that a "smedia-playlist" array, an optional
 * "smedia-start-pos" and a "start" control begin playback. Each track change releases the old
 * LibVLC instance, builds a fresh one and refills the shared title, artist, album, year and art
 * fields, which player events, tag-reading threads and notifyState all read and write.
 * Notification buttons, media buttons, session callbacks and broadcast controls all lead into the
 * same play, pause, next and previous methods, and audio focus changes pause or resume them.
 */
package ixmeno.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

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

import ixmeno.classes.listItem;
import ixmeno.constants.Globals;
import ixmeno.dgmedia.AudioPlaySvc;
import ixmeno.dgmedia.R;

/**
 * It serves no browse tree and accepts no binding, so control arrives through start commands,
 * session callbacks and local broadcasts.
 */
public class AudioService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Rebuilt for every track by createPlayer and released together with the player, so it is null
     * between a stop and the next start.
     */
    private LibVLC libvlc;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Created once and attached to each new player, so it drives track advance, title refresh and
     * progress for every track.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    private IMedia.EventListener mediaEventListener = new MediaEventListener();
    /**
     * True only while the current player reports a positive length (decided in setProgress) and
     * cleared on release; every seek path checks it first.
     */
    boolean mCanSeek;
    /**
     * Shared display fields, written from player and media event callbacks and from tag-reading
     * threads; notifyState and the outgoing broadcasts read them.
     */
    String strArtist, strAlbum, strYear, strTrack, currentTitle;
    Bitmap album_img;
    /**
     * Zero-based index into listItems of the current track; playNext and playPrev move it one step
     * and stop at either end.
     */
    int selectedPosition = 0;
    /**
     * Number of entries in listItems, set when a playlist arrives; playNext uses it to stop after
     * the last track.
     */
    int listMax;
    /**
     * One entry per non-empty playlist string, holding its name, URL and logo tag.
     */
    listItem[] listItems;
    String logoPath;
    ArrayList<String> items;
    NotificationManager manager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Service PendingIntents for the notification buttons; notifyState reuses them whenever it
     * rebuilds the actions.
     */
    PendingIntent pstopIntent, ppauseIntent, pplayIntent, pnextIntent, ppreviousIntent;
    Notification notification;
    /**
     * Set by an explicit pause and cleared by every play, skip or stop request; regaining focus
     * resumes only when it is false, and notifyState shows the paused layout only when it is true.
     */
    boolean isUserPaused = false;
    boolean playerLoaded = false;
    /**
     * True after any focus loss; play, next and previous then ask for focus again before playing.
     */
    boolean noAudioFocus = false;
    String mediaPath, plUrl;
    /**
     * SvcHasStarted tells a media-button start command whether the session already exists.
     */
    boolean isPlUrl = false, hasLoadedPlUrl = false, SvcHasStarted = false;
    MediaSessionCompat mediaSession;
    BroadcastReceiver receiver;
    Timer timer1;
    TimerTask timerTask1;

    @Override
    public void onDestroy() {
        // Cancels the pending Bluetooth refresh before the session it would update is released.
        stoptimertask1();
        // The null check covers a service that never ran startUpService; the catch absorbs any
        // other unregister failure.
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception ex) {
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mMessageReceiver);
        releasePlayer();
        if(mediaSession != null)
            mediaSession.release();
        delAudioFocus();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Returning null refuses the browser connection, so no client can browse this service.
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No children are offered for any parent id.
        result.sendResult(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action does nothing, and actions not listed here are ignored.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("start_service")) {
                startUpService(intent);
            } else if (intent.getAction().equals("prev")) {
                // Skipping clears a user pause, so the new track's notification shows the playing
                // layout.
                isUserPaused = false;
                playPrev();
            } else if (intent.getAction().equals("play")) {
                isUserPaused = false;
                playMedia();
            } else if (intent.getAction().equals("next")) {
                isUserPaused = false;
                playNext();
            } else if (intent.getAction().equals("pause")) {
                isUserPaused = true;
                pauseMedia();
            } else if (intent.getAction().equals("stop")) {
                isUserPaused = false;
                sendActivityClose();
                releasePlayer();
                stopForeground(true);
                stopSelf();
            } else if (intent.getAction().equals("stop_service")) {
                isUserPaused = false;
                sendActivityClose();
                releasePlayer();
                stopForeground(true);
                stopSelf();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                if (SvcHasStarted)
                    MediaButtonReceiver.handleIntent(mediaSession, intent);
                else
                    startUpService(intent);
            }
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Has to run before playback: notifyState and the button paths depend on mediaSession,
     * notificationBuilder, manager and the PendingIntents created here.
     */
    void startUpService(Intent intent) {
        Intent notificationIntent, previousIntent, playIntent, nextIntent, pauseIntent;

        // FLAG_IMMUTABLE exists from API 23, hence the version check before adding it.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        SvcHasStarted = true;

        mediaSession = new MediaSessionCompat(this, Globals.NOTIFICATION_CHANNEL_ID);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Initial actions before any track; notifyState replaces this state on each refresh.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO
                               );
        mediaSession.setPlaybackState(stateBuilder.build());
        mediaSession.setActive(true);
        mediaSession.setCallback(new MediaSessionCallback());
        // Lets a media button that started the service act on the new session at once.
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        // Also catches media-button broadcasts for as long as the service runs.
        receiver = new MediaButtonReceiver();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));

        // Local broadcasts that mMessageReceiver dispatches by action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smedia-playlist");
        intentFilter.addAction("smedia-controls");
        intentFilter.addAction("smedia-start-pos");
        intentFilter.addAction("smedia-info-update");
        intentFilter.addAction("smedia-seek");
        intentFilter.addAction("bt-state-connected");
        intentFilter.addAction("bt-state-disconnected");
        intentFilter.addAction("smedia-playlist-url");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter(intentFilter));

        // Tapping the notification brings the player activity forward.
        notificationIntent = new Intent(this, AudioPlaySvc.class);
        notificationIntent.setAction("main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flags);

        // All service PendingIntents share request code 0; they stay distinct because their
        // intents differ in action.
        previousIntent = new Intent(this, AudioService.class);
        previousIntent.setAction("prev");
        ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, flags);

        playIntent = new Intent(this, AudioService.class);
        playIntent.setAction("play");
        pplayIntent = PendingIntent.getService(this, 0, playIntent, flags);

        nextIntent = new Intent(this, AudioService.class);
        nextIntent.setAction("next");
        pnextIntent = PendingIntent.getService(this, 0, nextIntent, flags);

        Intent stopIntent = new Intent(this, AudioService.class);
        stopIntent.setAction("stop");
        pstopIntent = PendingIntent.getService(this, 0, stopIntent, flags);

        pauseIntent = new Intent(this, AudioService.class);
        pauseIntent.setAction("pause");
        ppauseIntent = PendingIntent.getService(this, 0, pauseIntent, flags);

        // Default art, scaled to 128 px for the large icon until a track supplies its own.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.audio);

        // Below Android 8 no channel is needed; compact view shows actions 1 to 3, that is Pause,
        // Next and Stop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, Globals.NOTIFICATION_CHANNEL_ID);
            manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = notificationBuilder.setOngoing(true)
                    .setContentTitle("")
                    .setContentText("")
                    .setColorized(false)
                    .setColor(Color.parseColor("#7ba6b4"))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setContentIntent(pendingIntent)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(1, 2, 3)
                            .setMediaSession(mediaSession.getSessionToken()))
                    .addAction(android.R.drawable.ic_media_previous, "Previous", ppreviousIntent)
                    .addAction(android.R.drawable.ic_media_pause, "Pause", ppauseIntent)
                    .addAction(android.R.drawable.ic_media_next, "Next", pnextIntent)
                    .addAction(R.drawable.ic_media_stop, "Stop", pstopIntent)
                    .build();
            // notifyState posts under the same id 101, so its refreshes replace this notification.
            startForeground(101, notification);
        }else{
            // Android 8 and later need a channel before posting; low importance means updates make
            // no sound.
            NotificationChannel notificationChannel = new NotificationChannel(Globals.NOTIFICATION_CHANNEL_ID, "DG Media Player", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLightColor(Color.parseColor("#7ba6b4"));
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(this, Globals.NOTIFICATION_CHANNEL_ID);
            // Compact view here shows actions 0 to 2: Previous, Pause and Next.
            notification = notificationBuilder.setOngoing(true)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("")
                    .setContentText("")
                    .setColorized(false)
                    .setColor(Color.parseColor("#7ba6b4"))
                    .setContentIntent(pendingIntent)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2)
                            .setMediaSession(mediaSession.getSessionToken()))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .addAction(android.R.drawable.ic_media_previous, "Previous", ppreviousIntent)
                    .addAction(android.R.drawable.ic_media_pause, "Pause", ppauseIntent)
                    .addAction(android.R.drawable.ic_media_next, "Next", pnextIntent)
                    .addAction(R.drawable.ic_media_stop, "Stop", pstopIntent)
                    .build();
            startForeground(101, notification);
        }

        // Signals that the receivers above are registered, so broadcasts sent from now on are
        // received.
        sendInitialize();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client, media browsers included, can bind to the service.
        return null;
    }

    /**
     * With no player the null dereference is caught and nothing is broadcast; the notification
     * shows Paused only when the caller set isUserPaused.
     */
    private void pauseMedia() {
        try {
            mMediaPlayer.pause();
            notifyState();
            sendMediaControl("pause");
        } catch (Exception ex) {
        }
    }

    /**
     * Focus is requested again only after a recorded loss; otherwise the player simply resumes.
     */
    private void playMedia() {
        try {
            if (noAudioFocus) {
                getAudioFocus();
            }
            mMediaPlayer.play();
            notifyState();
            sendMediaControl("play");
        } catch (Exception ex) {
        }
    }

    /**
     * Resets the shared fields and blanks the screens so the previous track's text does not linger
     * while the next one loads; the default art is set but not broadcast here.
     */
    private void clearMediaInfo() {
        album_img = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
        strArtist = "";
        strAlbum = "";
        strYear = "";
        strTrack = "";
        currentTitle = "";
        sendMediaTitle("");
        sendMediaAlbum("");
        sendMediaYear("");
        sendMediaArtist("");
    }

    /**
     * Plays listItems[listOption] from scratch; parseControls passes selectedPosition, which this
     * method does not change.
     */
    private void startPlay(int listOption) {
        isUserPaused = false;
        clearMediaInfo();
        // Example: a local entry named "Track 01.mp3" becomes "Track 01". String.replace removes
        // every occurrence of the extension text, not only the trailing one, and HTTP entries keep
        // their dots.
        currentTitle = listItems[listOption].name;
        if (currentTitle != null) {
        // Names of 71 or 72 characters stay whole; longer ones are cut to their first 70.
        if (currentTitle.length() > 72) {
            currentTitle = currentTitle.substring(0, 70);
        }
        if(currentTitle.contains(".") && !listItems[listOption].url.startsWith("http")){
            String ext = currentTitle.substring(currentTitle.lastIndexOf("."));
            currentTitle = currentTitle.replace(ext, "");
        }
        }
        logoPath = listItems[listOption].tag;
        mediaPath = listItems[listOption].url;
        // The old player must be released before createPlayer overwrites libvlc and mMediaPlayer.
        releasePlayer();
        createPlayer();
        Media media = new Media(libvlc, Uri.parse(mediaPath));
        media.setEventListener(mediaEventListener);
        mMediaPlayer.setMedia(media);
        // setMedia takes its own reference to the media, so the local one is released right away.
        media.release();
        mMediaPlayer.play();
        // Both run again when the Playing event arrives.
        updateLogo();
        updateTitle();
        // Focus is requested after play starts; a refusal is only logged and playback goes on.
        if (!getAudioFocus()) {
            Log.e("AudioFocus", "failed");
        }
    }

    /**
     * At the last track nothing happens, so EndReached on the final entry lets playback end.
     */
    private void playNext() {
        int nextOption = selectedPosition + 1;
        if (nextOption < listMax) {
            if (noAudioFocus) {
                getAudioFocus();
            }
            isUserPaused = false;
            clearMediaInfo();
            selectedPosition = nextOption;
            currentTitle = listItems[selectedPosition].name;
            if (currentTitle != null) {
            if (currentTitle.length() > 72) {
                currentTitle = currentTitle.substring(0, 70);
            }
            if(currentTitle.contains(".") && !listItems[selectedPosition].url.startsWith("http")){
                String ext = currentTitle.substring(currentTitle.lastIndexOf("."));
                currentTitle = currentTitle.replace(ext, "");
            }
            }
            logoPath = listItems[selectedPosition].tag;
            releasePlayer();
            createPlayer();
            mediaPath = listItems[selectedPosition].url;
            Media media = new Media(libvlc, Uri.parse(mediaPath));
            media.setEventListener(mediaEventListener);
            mMediaPlayer.setMedia(media);
            media.release();
            // Unlike startPlay, this broadcasts play before starting and asks for focus only after
            // a recorded loss.
            sendMediaControl("play");
            mMediaPlayer.play();
            updateLogo();
            updateTitle();
        }
    }

    /**
     * At index 0 nothing happens.
     */
    private void playPrev() {
        int prevOption = selectedPosition - 1;
        if (prevOption > -1) {
            if (noAudioFocus) {
                getAudioFocus();
            }
            isUserPaused = false;
            clearMediaInfo();
            selectedPosition = prevOption;
            currentTitle = listItems[selectedPosition].name;
            if (currentTitle != null) {
            if (currentTitle.length() > 72) {
                currentTitle = currentTitle.substring(0, 70);
            }
            if(currentTitle.contains(".") && !listItems[selectedPosition].url.startsWith("http")){
                String ext = currentTitle.substring(currentTitle.lastIndexOf("."));
                currentTitle = currentTitle.replace(ext, "");
            }
            }
            logoPath = listItems[selectedPosition].tag;
            releasePlayer();
            createPlayer();
            mediaPath = listItems[selectedPosition].url;
            Media media = new Media(libvlc, Uri.parse(mediaPath));
            media.setEventListener(mediaEventListener);
            mMediaPlayer.setMedia(media);
            media.release();
            sendMediaControl("play");
            mMediaPlayer.play();
            updateLogo();
            updateTitle();
        }
    }

    /**
     * Example: at 55,000 ms of a 60,000 ms track, 65,000 passes the end, so it seeks to 59,900 ms.
     */
    private void fFwdMedia() {
        int seekTime = 10000;
        if (mCanSeek) {
            if (mMediaPlayer != null) {
                int currentPosition = (int) mMediaPlayer.getTime();
                int duration = (int) mMediaPlayer.getLength();
                if ((currentPosition + seekTime) < duration)
                    mMediaPlayer.setTime(currentPosition + seekTime);
                else
                    mMediaPlayer.setTime(duration - 100);
            }
        }
    }

    /**
     * Example: at 7,000 ms, 7,000 minus 10,000 is not positive, so it seeks to 100 ms.
     */
    private void rRewMedia() {
        int seekTime = 10000;
        if (mCanSeek) {
            if (mMediaPlayer != null) {
                int currentPosition = (int) mMediaPlayer.getTime();
                if ((currentPosition - seekTime) > 0)
                    mMediaPlayer.setTime(currentPosition - seekTime);
                else
                    mMediaPlayer.setTime(100);
            }
        }
    }

    private void sendInitialize() {
        Intent intent = new Intent("aservice-init");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Each sender uses the action name as its extra key as well.
     */
    private void sendMediaTitle(String title) {
        Intent intent = new Intent("amedia-title");
        intent.putExtra("amedia-title", title);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendMediaArtist(String artist) {
        Intent intent = new Intent("amedia-artist");
        intent.putExtra("amedia-artist", artist);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendMediaAlbum(String album) {
        Intent intent = new Intent("amedia-album");
        intent.putExtra("amedia-album", album);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendMediaYear(String year) {
        Intent intent = new Intent("amedia-year");
        intent.putExtra("amedia-year", year);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * LocalBroadcastManager delivers within the process, so the Bitmap extra is not sent across
     * processes.
     */
    private void sendMediaArtBitmap(Bitmap bmp) {
        Intent intent = new Intent("amedia-art-bmp");
        intent.putExtra("amedia-art-bmp", bmp);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendMediaControl(String state) {
        Intent intent = new Intent("amedia-controls");
        intent.putExtra("control", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends true whenever the player is not playing, whether paused, stopped or buffering; nothing
     * is sent without a player.
     */
    private void sendMediaPauseState() {
        if (mMediaPlayer != null) {
            boolean state = !mMediaPlayer.isPlaying();
            Intent intent = new Intent("amedia-pause-state");
            intent.putExtra("amedia-pause-state", state);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void sendProgressUpdate(String stat) {
        Intent intent = new Intent("amedia-progress");
        intent.putExtra("amedia-progress", stat);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendActivityClose() {
        Intent intent = new Intent("activity-close");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Null, empty or unknown controls are ignored. start replays selectedPosition, so a start-pos
     * broadcast has to come first to pick another track.
     */
    private void parseControls(String control) {
        if (control != null && !control.isEmpty()) {
            switch (control) {
                case "start":
                    startPlay(selectedPosition);
                    break;
                case "play":
                    isUserPaused = false;
                    playMedia();
                    break;
                case "pause":
                    isUserPaused = true;
                    pauseMedia();
                    break;
                case "next":
                    playNext();
                    break;
                case "prev":
                    playPrev();
                    break;
                case "ffwd":
                    fFwdMedia();
                    break;
                case "rrwd":
                    rRewMedia();
                    break;
            }
        }
    }

    /**
     * HTTP entries take their text from the playlist item or from the title string; all other
     * paths read file tags on a worker thread.
     */
    private void updateTitle() {
        if (mediaPath.startsWith("http")) {
            // Playlist-URL items carry their fields in the extras: name becomes the artist, extra1
            // the title, extra2 the album and extra3 the year.
            if (isPlUrl) {
                strArtist = listItems[selectedPosition].name;
                strAlbum = listItems[selectedPosition].extra2;
                strYear = listItems[selectedPosition].extra3;
                strTrack = currentTitle = listItems[selectedPosition].extra1;
                sendMediaTitle(currentTitle);
                sendMediaAlbum(strAlbum);
                sendMediaYear(strYear);
                sendMediaArtist(strArtist);
            } else {
                // clearMediaInfo blanked the artist for this entry; a split below, or an earlier
                // one (Playing runs this again on the title already split), keeps it.
                sendMediaArtist(strArtist);
                // Example: "Band - Song" gives artist Band and title Song; "A - B - C" gives
                // artist A and title B, and the rest is dropped.
                if (currentTitle.contains(" - ")) {
                    String[] arr = currentTitle.split(" - ");
                    currentTitle = arr[1];
                    strArtist = arr[0];
                    sendMediaArtist(strArtist);
                }
                sendMediaTitle(currentTitle);
            }
            notifyState();
        } else {
            processMp3Meta();
        }
    }

    /**
     * Downloads the item's logo on a new thread when the tag is neither empty nor the text "null";
     * failures are swallowed, which leaves the default art that clearMediaInfo set. Streams
     * without a logo show the default art at once, and local files get theirs from processMp3Meta.
     */
    private void updateLogo() {
        if (logoPath != null && !logoPath.isEmpty() && !logoPath.equals("null")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = new URL(logoPath).openConnection().getInputStream();
                        album_img = BitmapFactory.decodeStream(in);
                        in.close();
                        sendMediaArtBitmap(album_img);
                        notifyState();
                    } catch (Exception ex) {
                    }
                }
            }).start();
        } else if (mediaPath.startsWith("http")) {
            album_img = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
            sendMediaArtBitmap(album_img);
            notifyState();
        }
    }

    /**
     * Runs on every TimeChanged event, which also decides mCanSeek again from the current length.
     */
    private void setProgress() {
        try {
            if (mMediaPlayer == null) {
                return;
            }
            int duration = (int) mMediaPlayer.getLength();
            int currentPosition = (int) mMediaPlayer.getTime();
            // A length of zero or less, as when it is unknown, turns seeking off.
            if (duration <= 0) {
                mCanSeek = false;
            } else {
                mCanSeek = true;
            }
            String durationText = stringForTime(duration);
            String positionText = stringForTime(currentPosition);
            // Layout: position ms, duration ms, position text and duration text joined by
            // Globals.SPLTAG; for example 65000, 200000, "01:05" and "03:20".
            sendProgressUpdate(currentPosition + Globals.SPLTAG + duration + Globals.SPLTAG + positionText + Globals.SPLTAG + durationText);
        } catch (Exception ex) {
        }
    }

    /**
     * Example: 3,725,000 ms is 3,725 s, which gives 1 h, 2 min and 5 s, so "1:02:05"; 65,000 ms
     * gives "01:05". An input of -1 divides to 0 and gives "00:00".
     */
    private String stringForTime(long timeMs) {
        try {
            long totalSeconds = timeMs / 1000;
            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;
            long hours = totalSeconds / 3600;
            StringBuilder mFormatBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
            mFormatBuilder.setLength(0);
            if (hours > 0) {
                return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                        .toString();
            } else {
                return mFormatter.format("%02d:%02d", minutes, seconds).toString();
            }
        } catch (Exception ex) {
            return "00:00";
        }
    }

    /**
     * If LibVLC fails to start, the exception is swallowed and playerLoaded stays false.
     */
    private void createPlayer() {
        try {
            ArrayList<String> options = new ArrayList<>();
            // Chooses OpenSL ES or AudioTrack output from what HWDecoderUtil reports for this
            // device.
            if (HWDecoderUtil.getAudioOutputFromDevice() == HWDecoderUtil.AudioOutput.OPENSLES) {
                options.add("--aout=opensles");
            } else {
                options.add("--aout=android_audiotrack");
            }
            libvlc = new LibVLC(this, options);
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            playerLoaded = true;
        }catch (Exception ex){
        }
    }

    /**
     * Clears playerLoaded even when no player exists. The player is stopped and released before
     * its LibVLC instance is released. It runs one at a time with notifyState, which the tag and
     * art threads call too and which does nothing while there is no player.
     */
    private synchronized void releasePlayer() {
        playerLoaded = false;
        // Seeks wait for the next player's length.
        mCanSeek = false;
        // A null LibVLC means no player was created yet or it was already released.
        if (libvlc == null)
            return;
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
        libvlc.release();
        libvlc = null;
    }

    /**
     * Ducking is handled like any loss: playback pauses instead of lowering its volume. A pause
     * made here leaves isUserPaused false, so regaining focus resumes, while a user's own pause
     * survives both.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            noAudioFocus = false;
            if (!isUserPaused)
                playMedia();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            noAudioFocus = true;
            if (!isUserPaused)
                pauseMedia();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            noAudioFocus = true;
            if (!isUserPaused)
                pauseMedia();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            noAudioFocus = true;
            if (!isUserPaused)
                pauseMedia();
        }
    }

    /**
     * Asks for lasting music focus; only a granted request returns true, and any exception counts
     * as a refusal.
     */
    private boolean getAudioFocus() {
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                return true;
        } catch (Exception ex) {
        }
        return false;
    }

    private void delAudioFocus() {
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(this);
        } catch (Exception ex) {
        }
    }

    /**
     * EndReached advances the playlist, Playing refreshes art and text once playback has begun,
     * Paused refreshes the notification, and TimeChanged sends progress.
     */
    private class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<AudioService> mOwner;

        MyPlayerListener(AudioService owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            AudioService player = mOwner.get();
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    // At the last track playNext does nothing, so playback ends there.
                    playNext();
                    break;
                case MediaPlayer.Event.Playing:
                    updateLogo();
                    updateTitle();
                    break;
                case MediaPlayer.Event.Paused:
                    notifyState();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    setProgress();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks up now-playing text that a stream sends while it plays.
     */
    private class MediaEventListener implements IMedia.EventListener {

        @Override
        public void onEvent(IMedia.Event event) {
            switch (event.type) {
                case Media.Event.MetaChanged:
                    IMedia playingMediaItem = mMediaPlayer != null ? mMediaPlayer.getMedia() : null;
                    if (playingMediaItem != null) {
                        // Only a non-empty NowPlaying value causes a refresh; artist, album and
                        // date keep their old values when the stream omits them, and updateTitle
                        // then splits "Artist - Title" for plain streams.
                        String title = playingMediaItem.getMeta(Media.Meta.NowPlaying);
                        if (title != null && !title.isEmpty()) {
                            currentTitle = title;
                            String tmp = playingMediaItem.getMeta(Media.Meta.Artist);
                            if (tmp != null)
                                strArtist = tmp;
                            tmp = playingMediaItem.getMeta(Media.Meta.Album);
                            if (tmp != null)
                                strAlbum = tmp;
                            tmp = playingMediaItem.getMeta(Media.Meta.Date);
                            if (tmp != null)
                                strYear = tmp;
                            updateTitle();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Keeps non-null, non-empty strings in their original order; for example {"a", "", null, "b"}
     * gives [a, b].
     */
    public ArrayList<String> filter(String[] split) {
        ArrayList<String> ret = new ArrayList<String>();
        for (String s : split) {
            if (s != null && !s.isEmpty()) {
                ret.add(s);
            }
        }
        return ret;
    }

    /**
     * Posts to the main looper, so worker threads can call it too.
     */
    private void showToast(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Reads a copy for SMB paths and the file itself for other paths, then broadcasts the tag
     * fields and fills the art on the same worker thread.
     */
    private void processMp3Meta() {
        if (!mediaPath.startsWith("http")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Tells jaudiotagger it is running on Android.
                    TagOptionSingleton.getInstance().setAndroid(true);

                    File workingFile;
                    String artPath = null, ext = null;

                    // A row with no dot in its path (a folder the browser listed) has no extension.
                    ext = mediaPath.contains(".") ? mediaPath.substring(mediaPath.lastIndexOf(".")) : "";

                    // jaudiotagger reads tags from a local file, so the start of an SMB file is
                    // copied to the cache; the copy keeps its extension because AudioFileIO
                    // chooses its reader by extension.
                    if (mediaPath.startsWith("smb://")) {
                        // copy only the start of the remote file into the cache for tag reading
                        try (BufferedInputStream in = new BufferedInputStream(new SmbFileInputStream(new SmbFile(mediaPath)));
                             FileOutputStream fos = new FileOutputStream(getBaseContext().getCacheDir() + "/" + "audio" + ext)) {
                            int totlen = 0, len;
                            byte[] buffer = new byte[1024];
                            while ((len = in.read(buffer)) != -1) {
                                totlen += len;
                                fos.write(buffer, 0, len);
                                // Stops once at least 1,500,000 bytes are copied; with 1,024-byte
                                // reads the copy holds at most 1,501,023 bytes, and tags stored
                                // beyond that point are not in it.
                                if (totlen >= 1500000) {
                                    break;
                                }
                            }
                        } catch (IOException ex) {
                        }
                        workingFile = new File(getBaseContext().getCacheDir() + "/" + "audio" + ext);
                    } else {
                        workingFile = new File(mediaPath.replace("file://", ""));
                    }

                    try {
                        Tag tag = AudioFileIO.read(workingFile).getTag();
                        if (tag != null) {
                            // Tag fields replace the shared values only when non-empty, so earlier
                            // values survive blank tags.
                            if (!tag.getFirst(FieldKey.ARTIST).isEmpty())
                                strArtist = tag.getFirst(FieldKey.ARTIST);
                            if (!tag.getFirst(FieldKey.ALBUM).isEmpty())
                                strAlbum = tag.getFirst(FieldKey.ALBUM);
                            if (!tag.getFirst(FieldKey.YEAR).isEmpty() || !tag.getFirst(FieldKey.YEAR).equals("0"))
                                strYear = tag.getFirst(FieldKey.YEAR);
                            if (!tag.getFirst(FieldKey.TITLE).isEmpty()) {
                                strTrack = tag.getFirst(FieldKey.TITLE);
                            }
                            // A year of 0 is shown as blank.
                            if(strYear.equals("0"))
                                strYear = "";
                            // From here the tag title takes the place of the name-derived title.
                            currentTitle = strTrack;
                            sendMediaTitle(currentTitle);
                            sendMediaAlbum(strAlbum);
                            sendMediaYear(strYear);
                            sendMediaArtist(strArtist);
                            notifyState();
                            Artwork artwork = tag.getFirstArtwork();
                            if (artwork != null) {
                                // Artwork with no bytes leaves the default art that clearMediaInfo
                                // set.
                                if (artwork.getBinaryData().length != 0) {
                                    // Artwork bytes go through a temporary file so BitmapFactory
                                    // can decode them from disk. The file is deleted right after
                                    // decoding. Each reading thread has its own (a track is read
                                    // on start and again on Playing).
                                    artPath = getBaseContext().getCacheDir() + "/" + "art" + Thread.currentThread().getId() + ".tmp";
                                    FileOutputStream fos = new FileOutputStream(new File(artPath));
                                    fos.write(artwork.getBinaryData());
                                    fos.flush();
                                    fos.close();
                                    album_img = BitmapFactory.decodeFile(artPath);
                                    sendMediaArtBitmap(album_img);
                                    notifyState();
                                    File fr = new File(artPath);
                                    if (fr.exists())
                                        fr.delete();
                                }
                            }else{
                                // No embedded artwork, so the default art is shown and sent.
                                album_img = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
                                sendMediaArtBitmap(album_img);
                                notifyState();
                            }
                        }
                    } catch (NullPointerException ex) {
                        // Each listed failure, linkage errors from the tag library included, falls
                        // back to the current title with blank fields.
                        failedMp3Meta();
                    } catch (IOException ex) {
                        failedMp3Meta();
                    } catch (CannotReadException ex) {
                        failedMp3Meta();
                    } catch (ReadOnlyFileException ex) {
                        failedMp3Meta();
                    } catch (InvalidAudioFrameException ex) {
                        failedMp3Meta();
                    } catch (TagException ex) {
                        failedMp3Meta();
                    } catch (NoSuchMethodError ex) {
                        failedMp3Meta();
                    } catch (VerifyError ex) {
                        failedMp3Meta();
                    }
                    // Deletes the cached copy if one exists, whatever kind of path was read.
                    File mp3File = new File(getBaseContext().getCacheDir() + "/" + "audio" + ext);
                    if (mp3File.exists())
                        mp3File.delete();
                }
            }).start();
        }
    }

    /**
     * Keeps currentTitle as it stands and blanks every other field, both in this service and on
     * the screens.
     */
    private void failedMp3Meta() {
        album_img = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
        strArtist = "";
        strAlbum = "";
        strYear = "";
        strTrack = "";
        album_img = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
        // Sets the large icon on the builder so the next build shows the default art.
        notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(album_img, 128, 128, false));
        sendMediaTitle(currentTitle);
        sendMediaAlbum("");
        sendMediaYear("");
        sendMediaArtist("");
        sendMediaArtBitmap(album_img);
        notifyState();
    }

    /**
     * First fires after 5 s; the task cancels its own timer on that run, so the 6 s period never
     * repeats and each call yields one notifyState. A second call within 5 s cancels the first.
     */
    public void startTimer1() {
        stoptimertask1();
        timer1 = new Timer();
        initializeTimerTask1();
        timer1.schedule(timerTask1, 5000, 6000);
    }

    public void initializeTimerTask1() {
        timerTask1 = new TimerTask() {
            public void run() {
                stoptimertask1();
                notifyState();
            }
        };
    }

    /**
     * Does nothing when no timer is pending.
     */
    public void stoptimertask1() {
        if (timer1 != null) {
            timer1.cancel();
            timer1.purge();
            timer1 = null;
        }
    }

    /**
     * LocalBroadcastManager delivers these on the main thread.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            switch (action) {
                case "smedia-playlist-url":
                    // Only records the URL and the mode; isPlUrl switches updateTitle to the
                    // items' extra fields.
                    isPlUrl = true;
                    hasLoadedPlUrl = false;
                    plUrl = intent.getStringExtra("playlist");
                    break;
                case "smedia-playlist":
                    isPlUrl = false;
                    hasLoadedPlUrl = false;
                    // Each entry is a name, URL and logo tag joined by Globals.SPLTAG, and an
                    // entry with fewer than three parts throws. Blank entries are dropped first,
                    // so indices follow the filtered list.
                    String[] arr = intent.getStringArrayExtra("playlist");
                    if (arr != null) {
                        items = filter(arr);
                        listItems = new listItem[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) != null) {
                                String[] vals = items.get(i).split(Globals.SPLTAG);
                                listItems[i] = new listItem();
                                listItems[i].name = vals[0];
                                listItems[i].url = vals[1];
                                listItems[i].tag = vals[2];
                            }
                        }
                        listMax = listItems.length;
                    } else {
                        // A broadcast without a playlist array ends the service.
                        stopForeground(true);
                        stopSelf();
                    }
                    break;
                case "smedia-start-pos":
                    // Only moves the index, defaulting to 0; playback starts with a later start
                    // control.
                    selectedPosition = intent.getIntExtra("smedia-start-pos", 0);
                    break;
                case "smedia-controls":
                    parseControls(intent.getStringExtra("control"));
                    break;
                case "smedia-seek":
                    // Position in ms; ignored until the current player has a positive length.
                    if (mCanSeek) {
                        mMediaPlayer.setTime(intent.getIntExtra("smedia-seek", 0));
                        notifyState();
                    }
                    break;
                case "smedia-info-update":
                    // Sends everything current again so a screen that opens later can catch up;
                    // art is skipped while none is set.
                    sendMediaTitle(currentTitle);
                    sendMediaAlbum(strAlbum);
                    sendMediaYear(strYear);
                    sendMediaArtist(strArtist);
                    if (album_img != null) {
                        sendMediaArtBitmap(album_img);
                    }
                    sendMediaPauseState();
                    break;
                case "bt-state-connected":
                    // Schedules a single notifyState 5 s later.
                    startTimer1();
                    break;
            }
        }
    };

    /**
     * Rebuilds the notification actions and the session metadata and state from the current
     * fields. It does nothing until a player exists. The tag-reading threads call it too, so one
     * rebuild runs at a time.
     */
    synchronized void notifyState() {
        if(mMediaPlayer != null) {
            // Defaults to playing; only a user pause switches to the paused layout and state.
            int playbackState = PlaybackStateCompat.STATE_PLAYING;
            if (!isUserPaused) {
                notificationBuilder.setContentText(strArtist);
                notificationBuilder.setContentTitle(currentTitle);
                // mActions is the builder's public action list; clearing it first stops the four
                // actions from piling up on each refresh.
                notificationBuilder.mActions.clear();
                notificationBuilder.addAction(android.R.drawable.ic_media_previous, "Previous", ppreviousIntent)
                        .addAction(android.R.drawable.ic_media_pause, "Pause", ppauseIntent)
                        .addAction(android.R.drawable.ic_media_next, "Next", pnextIntent)
                        .addAction(R.drawable.ic_media_stop, "Stop", pstopIntent);
                MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
                metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mMediaPlayer.getLength());
                metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, album_img);
                metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTitle);
                metadata.putString(MediaMetadataCompat.METADATA_KEY_DATE, strYear);
                metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, strArtist);
                metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, strAlbum);
                metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, album_img);
                metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, album_img);
                // The track number is the zero-based index, so the first track reports 0 of
                // listMax.
                metadata.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, selectedPosition);
                metadata.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, listMax);
                mediaSession.setMetadata(metadata.build());
            } else {
                // The paused layout puts Play in the second slot and blanks the text fields, while
                // art and track counts stay.
                playbackState = PlaybackStateCompat.STATE_PAUSED;
                notificationBuilder.setContentText("");
                notificationBuilder.setContentTitle("Paused");
                notificationBuilder.mActions.clear();
                notificationBuilder.addAction(android.R.drawable.ic_media_previous, "Previous", ppreviousIntent)
                        .addAction(android.R.drawable.ic_media_play, "Play", pplayIntent)
                        .addAction(android.R.drawable.ic_media_next, "Next", pnextIntent)
                        .addAction(R.drawable.ic_media_stop, "Stop", pstopIntent);
                MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
                metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mMediaPlayer.getLength());
                metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, album_img);
                metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Paused");
                metadata.putString(MediaMetadataCompat.METADATA_KEY_DATE, "");
                metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "");
                metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, album_img);
                metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, album_img);
                metadata.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, selectedPosition);
                metadata.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, listMax);
                mediaSession.setMetadata(metadata.build());
            }
            // Seekable media advertise SEEK_TO and report position, speed 1 and the length as
            // buffered position; otherwise no state or position is set.
            if (mMediaPlayer.isSeekable()) {
                PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                        .setActions(
                                PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                                        PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO |
                                        PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_FAST_FORWARD |
                                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                        .setState(playbackState, mMediaPlayer.getTime(), 1)
                        .setBufferedPosition(mMediaPlayer.getLength())
                        .build();
                mediaSession.setPlaybackState(state);
            } else {
                PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                        .setActions(
                                PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                                        PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                        PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_FAST_FORWARD |
                                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                        .build();
                mediaSession.setPlaybackState(state);
            }
            // Same id as startForeground, so this replaces the foreground notification.
            manager.notify(101, notificationBuilder.build());
        }
    }

    /**
     * Session callbacks from system controls and media buttons, routed to the same methods as the
     * notification buttons.
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            isUserPaused = false;
            playMedia();
        }

        @Override
        public void onPause() {
            isUserPaused = true;
            pauseMedia();
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onSkipToNext() {
            playNext();
        }

        @Override
        public void onSkipToPrevious() {
            playPrev();
        }

        @Override
        public void onSeekTo(long pos) {
            if (mCanSeek)
                mMediaPlayer.setTime(pos);
            // The notification and session refresh even when the seek is refused.
            notifyState();
        }
    }
}
