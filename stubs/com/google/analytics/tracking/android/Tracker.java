// Stand-in for Google Analytics v2's Tracker, which no registry here serves: each event goes to
// the log instead of the network.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", category + " / " + action + " / " + label + " / " + value);
	}
}
