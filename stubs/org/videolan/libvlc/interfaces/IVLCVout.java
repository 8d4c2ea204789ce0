// Stand-in for libVLC's IVLCVout interface (the real library is a native renderer that can't run
// here): the video output calls the app makes and the callbacks it implements.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

public interface IVLCVout {

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    void setWindowSize(int width, int height);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    void sendMouseEvent(int action, int button, int x, int y);
}
