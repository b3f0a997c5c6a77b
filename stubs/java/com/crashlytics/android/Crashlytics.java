// Stand-in for Crashlytics (not served by any registry): the kit handed to Fabric.with; crashes are not
// reported anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
