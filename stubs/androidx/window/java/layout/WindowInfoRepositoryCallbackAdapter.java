// Stand-in for androidx.window's WindowInfoRepositoryCallbackAdapter (that version of the library
// isn't served): a listener added gets the window's current layout info through its executor.
package androidx.window.java.layout;

import androidx.core.util.Consumer;
import androidx.window.layout.WindowInfoRepository;
import androidx.window.layout.WindowLayoutInfo;

import java.util.concurrent.Executor;

public final class WindowInfoRepositoryCallbackAdapter {

    private final WindowInfoRepository repository;

    public WindowInfoRepositoryCallbackAdapter(WindowInfoRepository repository) {
        this.repository = repository;
    }

    public void addWindowLayoutInfoListener(Executor executor, final Consumer<WindowLayoutInfo> consumer) {
        final WindowLayoutInfo info = repository.getWindowLayoutInfo();
        // Calls once; the library calls again on every change.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                consumer.accept(info);
            }
        });
    }
}
