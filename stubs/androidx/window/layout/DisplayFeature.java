// Stand-in for androidx.window's DisplayFeature (that version of the library isn't served): a
// physical feature of the display; a device without a fold has none.
package androidx.window.layout;

public interface DisplayFeature {
}
