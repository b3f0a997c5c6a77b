/*
 * Public entry points for a view helper that takes a context and a WebView and hooks into page
 * load, progress, and the start and end of the payment flow. Every constructor and method here has
 * an empty body, so the calls have no effect and this class never sets the rzpAssist field.
 */
package com.razorpay;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

public final class Magic {
    public RzpAssist rzpAssist;

    @Deprecated
    public Magic(String key, Context context, WebView webView) {
    }

    public Magic(Context context, WebView webView) {
    }

    public final void setRestoreViewCallback(RestoreViewCallback restoreViewCallback) {
    }

    public final void onPageFinished(WebView webView, String url) {
    }

    public final void onProgressChanged(int progress) {
    }

    public final void paymentFlowStart(ViewGroup viewGroup) {
    }

    public final void paymentFlowStart() {
    }

    public final void paymentFlowEnd() {
    }

    public final void reset() {
    }
}
