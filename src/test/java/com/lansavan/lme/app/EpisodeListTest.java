/*
 * Tests App's episode list, each one opening App through PodcastTest on a generated feed. Rows
 * appear in feed order only once the download has run, and the first visible row is saved for each
 * podcast. Refresh rebuilds the list from the file, a missing connection offers retry or exit, and
 * the parser stops at an item that lacks a field.
 */
package com.lansavan.lme.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class EpisodeListTest extends PodcastTest {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEachItemInFeedOrder() throws Exception {
		ArrayList<Runnable> downloads = new ArrayList<>();
		// Queues the download instead of running it at once, which overrides the setup in
		// PodcastTest, so that the list can be seen empty before the feed is on disk.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		App app = open("LME", 3);
		ListView list = (ListView) app.findViewById(R.id.list);
		assertEquals(0, list.getAdapter().getCount());
		downloads.forEach(Runnable::run);
		// Running the queued task and then the main looper delivers onPostExecute, which calls
		// App.onDownloaded and fills the list.
		idle(0);
		assertEquals(3, list.getAdapter().getCount());
		// Row i is feed item i. For i = 1 the title ends in 39: Topic1, the date is 19 Mar 2014
		// and the duration is 10:11.
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("Let's Master English " + (40 - i) + ": Topic" + i, text(row, R.id.title));
			assertEquals((20 - i) + " Mar 2014", text(row, R.id.date));
			assertEquals("10:" + (10 + i), text(row, R.id.duration));
		}
	}

	@Test
	public void firstVisibleRowIsKeptPerPodcast() throws Exception {
		App app = open("LME", 20);
		ListView list = (ListView) app.findViewById(R.id.list);
		list.setSelection(7);
		idle(0);
		// Pausing and stopping the activity must store the first visible row under scroll_lme, and
		// starting it again must scroll back to that row.
		controller.pause().stop();
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getInt("scroll_lme", 0));
		controller.start();
		idle(0);
		assertEquals(7, list.getFirstVisiblePosition());

		// EEE opens at the top, so the row saved for LME is not applied to the other podcast.
		ListView eee = (ListView) open("EEE", 20).findViewById(R.id.list);
		assertEquals(0, eee.getFirstVisiblePosition());
	}

	@Test
	public void refreshDownloadsAgainAndRebuildsTheListFromDisk() throws Exception {
		App app = open("LME", 2);
		ListView list = (ListView) app.findViewById(R.id.list);
		// The rewritten file has a third item and a first pubDate that cannot be read as a date,
		// so refresh must show three rows and leave that date blank.
		Files.writeString(feedFile.toPath(), feed("LME", 3).replaceFirst("<pubDate>[^<]*", "<pubDate>soon"));
		shadowOf(app).clickMenuItem(R.id.refresh_mnu);
		idle(0);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.date));
	}

	@Test
	public void withNoConnectionTheDialogRetriesOrCloses() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, opening App must show a dialog and leave the list empty.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		App app = open("LME", 2);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0, ((ListView) app.findViewById(R.id.list)).getCount());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The network is restored before the negative button is pressed, so its retry finds a
		// connection and the list fills with both items.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals(2, ((ListView) app.findViewById(R.id.list)).getCount());

		// The positive button must end the process with System.exit(0).
		assertExits(() -> {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
		});
	}

	@Test
	public void anItemLackingAFieldEndsTheListThere() throws Exception {
		// The lazy groups reach into the second item and remove only its duration tag, so parsing
		// keeps the first item and stops there.
		String xml = feed("LME", 3).replaceFirst("(<item>.*?</item><item>.*?)<itunes:duration>[^<]*</itunes:duration>", "$1");
		File file = folder.newFile();
		Files.writeString(file.toPath(), xml);
		ArrayList<Episode> episodes = new Parser(file.getPath()).parseXml();
		assertEquals(1, episodes.size());
		assertEquals("Let's Master English 40: Topic0", episodes.get(0).getTitle());
	}
}
