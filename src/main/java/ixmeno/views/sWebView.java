/*
 * Reports each scroll change of this WebView to at most one callback, after WebView's own handling
 * has run. Setting a callback replaces any earlier one, and setting null stops the reports.
 */
package ixmeno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll changes to a callback.
 */
public class sWebView extends WebView {
    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public sWebView(Context context) {
        super(context);
    }

    public sWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The four values are passed on unchanged: new horizontal and vertical scroll offsets,
        // then the old ones.
        if (mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
    }
}
