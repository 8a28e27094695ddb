/*
 * A WebView with JavaScript and DOM storage turned on from construction. After the WebView has
 * handled a change of its own scroll position, it passes the new position on to the one callback
 * that may be registered.
 */
package com.alrelor.shadowtube;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView that shows mobile YouTube, with the settings its HTML5 page needs, reporting each
 * scroll of the page to a callback.
 */
public class HTML5WebView extends WebView {
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public interface OnScrollChangedCallback {
        /**
         * Receives only the new horizontal and vertical scroll offsets; the old offsets are not
         * passed on.
         */
        void onScroll(int l, int t);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no callback set, scrolls are simply not reported.
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.mOnScrollChangedCallback = onScrollChangedCallback;
    }
}
