// Stand-in for CleverTap 3.x's CleverTapPermissionsNotSatisfied (the SDK is not served by any registry).
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {
}
