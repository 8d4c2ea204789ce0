// Stand-in for androidx.window's FoldingFeature (that version of the library isn't served): the
// fold's posture the app reads; a device without a fold never reports one.
package androidx.window.layout;

public interface FoldingFeature extends DisplayFeature {

    State getState();

    final class State {
        public static final State FLAT = new State();
        public static final State HALF_OPENED = new State();

        private State() {
        }
    }
}
