// Stand-in for androidx.window's WindowLayoutInfo (that version of the library isn't served): the
// display features a window overlaps.
package androidx.window.layout;

import java.util.List;

public final class WindowLayoutInfo {

    private final List<DisplayFeature> displayFeatures;

    public WindowLayoutInfo(List<DisplayFeature> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public List<DisplayFeature> getDisplayFeatures() {
        return displayFeatures;
    }
}
