// Stand-in for libVLC's LibVLC instance (the real library is a native renderer that can't run
// here): it keeps the HTTP user agent its media are opened with; the output options only matter
// to a native renderer.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    String userAgent;

    public LibVLC(Context context, List<String> options) {
    }

    /**
     * Drops name; libVLC keeps it as the application name.
     */
    public void setUserAgent(String name, String http) {
        userAgent = http;
    }

    public void release() {
    }
}
