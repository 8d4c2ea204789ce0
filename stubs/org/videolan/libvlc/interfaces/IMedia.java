// Stand-in for libVLC's IMedia interface (the real library is a native renderer that can't run
// here): the meta, event and video track types the app reads.
package org.videolan.libvlc.interfaces;

public interface IMedia {

    String getMeta(int id);

    class Event {
        public static final int MetaChanged = 0;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    interface EventListener {
        void onEvent(Event event);
    }

    class Meta {
        public static final int Artist = 1;
        public static final int Album = 4;
        public static final int Date = 8;
        public static final int NowPlaying = 12;
    }

    class VideoTrack {
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        public VideoTrack(int width, int height, int sarNum, int sarDen, int orientation) {
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }

        public static class Orientation {
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
        }
    }
}
