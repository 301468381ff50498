/*
 * Wraps a Context to answer two questions for the player: whether a network connection is up, and
 * how a millisecond count reads as a clock string.
 */
package com.lansavan.lme.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check and time formatting for the player.
 *
 */
public class Utilities {
	private Context context;

	public Utilities(Context context) {
		this.context = context;
	}

	public boolean isNetworkOnline() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Having no active network at all counts as offline, just as a network that is present but
		// not connected does.
		return info != null && info.isConnected();
	}

	/**
	 * Milliseconds as "m:ss", or "h:mm:ss" from an hour up.
	 */
	public String milliSecondsToTimer(long milliseconds) {
		// Only whole seconds are shown. For example, 65000 gives 0 hours and 1 minute, read as
		// 1:05, while 3725000 gives 1 hour and 125 % 60... that is, 2 minutes and 5 seconds, read
		// as 1:02:05.
		long seconds = milliseconds / 1000;
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format("%d:%02d", minutes, seconds % 60);
	}
}
