/*
 * String callback that keeps a reference to an RzpAssist but ignores every response, because
 * onResult has an empty body.
 */
package com.razorpay;

final class RzpAssist$1 implements StringCallback {
    private RzpAssist assist;

    @Override // com.razorpay.StringCallback
    public final void onResult(String response) {
    }

    RzpAssist$1(RzpAssist rzpAssist) {
        this.assist = rzpAssist;
    }
}
