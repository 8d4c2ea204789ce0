// Stand-in for libVLC's MediaPlayer (the real library is a native renderer that can't run here):
// it decodes and shows nothing, but keeps the play state and a clock and reports events on the
// main looper as libVLC does. play() opens the media off the main thread, then gives Playing
// (EncounteredError when the source can't be opened), TimeChanged every 250 ms while the clock
// runs and EndReached when the clock reaches a known length; pause() gives Paused, stop()
// Stopped, setTime() moves the clock; release() stops it for good and drops the events still to
// come. There are no subtitle and no video tracks, and the video output never reports a layout.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        // A renderer sends it when a video output starts; none ever does here.
        public static final int Vout = 0x112;

        /**
         * Only the type is carried here; libVLC's events also carry a value, such as the new time
         * for TimeChanged, so here the time is read with getTime().
         */
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;

        TrackDescription(int id) {
            this.id = id;
        }
    }

    private static final int IDLE = 0;
    private static final int OPENING = 1;
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;
    private static final int ENDED = 4;
    private static final int STOPPED = 5;
    private static final int ERROR = 6;
    private static final long TICK = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener eventListener;
    private Media media;
    private int state = IDLE;
    private int opening;      // counts opens, so the result of one that was stopped is dropped
    private long length;
    private long time;        // clock reading at clockStart
    private long clockStart;  // uptime when the clock last started or moved
    private String aspectRatio;
    private float scale;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            clockTick();
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public synchronized void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public synchronized void setMedia(IMedia media) {
        halt();
        this.media = (Media) media;
        state = IDLE;
        time = 0;
        length = 0;
    }

    public synchronized IMedia getMedia() {
        return media;
    }

    public synchronized void play() {
        if (state == PAUSED) {
            state = PLAYING;
            clockStart = SystemClock.uptimeMillis();
            post(Event.Playing);
            handler.post(tick);
            return;
        }
        if (media == null || state == OPENING || state == PLAYING) { return; }
        // No Opening or Buffering event is sent here while the media opens; libVLC sends both.
        state = OPENING;
        time = 0;
        final int open = ++opening;
        final Media openMedia = media;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long result;
                try {
                    result = openMedia.open();
                } catch (Exception e) {
                    result = -1;
                }
                final long openedLength = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        opened(open, openMedia, openedLength);
                    }
                });
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    // On the main looper: the media opened with the given length (ms, 0 unknown), or failed (-1).
    private synchronized void opened(int open, Media openedMedia, long openedLength) {
        if (open != opening || state != OPENING) { return; }
        if (openedLength < 0) {
            state = ERROR;
            post(Event.EncounteredError);
            return;
        }
        // No LengthChanged event follows here; libVLC sends one once the length is known.
        length = openedLength;
        openedMedia.dispatchMetaChanged();
        state = PLAYING;
        clockStart = SystemClock.uptimeMillis();
        post(Event.Playing);
        handler.post(tick);
    }

    private synchronized void clockTick() {
        if (state != PLAYING) { return; }
        long now = clock();
        post(Event.TimeChanged);
        if (length > 0 && now >= length) {
            time = length;
            state = ENDED;
            post(Event.EndReached);
            return;
        }
        handler.postDelayed(tick, length > 0 ? Math.min(TICK, length - now) : TICK);
    }

    public synchronized void pause() {
        if (state != PLAYING) { return; }
        time = clock();
        state = PAUSED;
        handler.removeCallbacks(tick);
        post(Event.Paused);
    }

    public synchronized void stop() {
        if (state == IDLE || state == STOPPED) { return; }
        halt();
        state = STOPPED;
        time = 0;
        post(Event.Stopped);
    }

    public synchronized void release() {
        halt();
        state = STOPPED;
        eventListener = null;
    }

    public synchronized long getTime() {
        return clock();
    }

    public synchronized long getLength() {
        return length;
    }

    public synchronized void setTime(long newTime) {
        if (state != PLAYING && state != PAUSED) { return; }
        time = Math.max(0, length > 0 ? Math.min(newTime, length) : newTime);
        clockStart = SystemClock.uptimeMillis();
        if (state == PLAYING) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        } else {
            post(Event.TimeChanged);
        }
    }

    public synchronized boolean isSeekable() {
        return length > 0 && (state == PLAYING || state == PAUSED);
    }

    public synchronized boolean isPlaying() {
        return state == PLAYING;
    }

    public int getSpuTracksCount() {
        return 0;
    }

    public TrackDescription[] getSpuTracks() {
        return new TrackDescription[0];
    }

    // With no subtitle tracks, only "none" (-1) can be selected.
    public boolean setSpuTrack(int index) {
        return index == -1;
    }

    public IMedia.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    /**
     * Kept but never applied here; libVLC shapes the picture by it.
     */
    public synchronized void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    /**
     * Kept but never applied here; libVLC scales the video by it, 0 meaning fit to the window.
     */
    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    private long clock() {
        if (state != PLAYING) { return time; }
        long now = time + SystemClock.uptimeMillis() - clockStart;
        return length > 0 ? Math.min(now, length) : now;
    }

    // Stops the clock and drops the result of an open still running.
    private void halt() {
        opening++;
        handler.removeCallbacks(tick);
    }

    private void post(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener;
                synchronized (MediaPlayer.this) {
                    listener = eventListener;
                }
                if (listener != null) { listener.onEvent(new Event(type)); }
            }
        });
    }

    // The video output: it keeps what it is given, but with no video track it never reports a
    // layout and never creates surfaces.
    private static class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private SurfaceView videoView;
        private SurfaceView subtitlesView;
        private OnNewVideoLayoutListener layoutListener;
        private int windowWidth;
        private int windowHeight;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            videoView = videoSurfaceView;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
            subtitlesView = subtitlesSurfaceView;
        }

        @Override
        public void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews() {
            layoutListener = null;
        }

        @Override
        public void sendMouseEvent(int action, int button, int x, int y) {
            // Nothing is shown, so there is nothing to click on.
        }
    }
}
