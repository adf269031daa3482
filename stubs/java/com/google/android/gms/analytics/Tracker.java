// Stand-in for the analytics service's tracker (stubs/).
package com.google.android.gms.analytics;

public class Tracker {
}
