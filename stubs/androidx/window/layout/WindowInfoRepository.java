// Stand-in for androidx.window's WindowInfoRepository (that version of the library isn't served):
// the window layout of an activity on a device without a fold, so it has no display features.
package androidx.window.layout;

import android.app.Activity;

import java.util.Collections;

public final class WindowInfoRepository {

    private WindowInfoRepository() {
    }

    public static WindowInfoRepository getOrCreate(Activity activity) {
        return new WindowInfoRepository();
    }

    public WindowLayoutInfo getWindowLayoutInfo() {
        // Never any feature, unlike the library.
        return new WindowLayoutInfo(Collections.<DisplayFeature>emptyList());
    }
}
