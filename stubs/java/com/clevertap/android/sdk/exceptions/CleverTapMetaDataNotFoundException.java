// Stand-in for CleverTap 3.x's CleverTapMetaDataNotFoundException (the SDK is not served by any registry).
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
}
