// Stand-in for Crashlytics (crash reporting service, not served here): a kit that does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
