// Stand-in for the Crashlytics kit of Fabric (crash reports; sends nothing).
package com.crashlytics.android;

public class Crashlytics {
}
