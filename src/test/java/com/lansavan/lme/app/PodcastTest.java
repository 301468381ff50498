package com.lansavan.lme.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Opens App as Main does, on a feed that the test writes to a file on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PodcastTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	File feedFile;
	ActivityController<App> controller;

	@Before
	public void forgetLastPlayer() throws Exception {
		// Downloads run on the calling thread, so that the feed is on disk when execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// App keeps these in statics, which outlive an activity, so each test starts without the
		// last test's player.
		setStatic("playing", false);
		setStatic("mPlayer", null);
	}

	/** Episode i of count: the newest first, dated 20 - i March 2014, 10 + i seconds past ten minutes long. */
	String feed(String podcast, int count) {
		// Locale.US keeps day and month names English whatever the machine's locale.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder xml = new StringBuilder(
				"<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>");
		for (int i = 0; i < count; i++) {
			Calendar date = Calendar.getInstance();
			// Day 20 - i suits up to 20 items; a 21st would get day 0, which the lenient Calendar
			// turns into 28 February.
			date.set(2014, Calendar.MARCH, 20 - i, 10, 0);
			// LME titles use ":" before the topic, EEE titles " -- ".
			String title = podcast.equals("LME") ? "Let's Master English " + (40 - i) + ": Topic" + i
					: "Easy English Expression " + (40 - i) + " -- Topic" + i;
			xml.append("<item><title>").append(title).append("</title><pubDate>")
					.append(format.format(date.getTime())).append("</pubDate><itunes:duration>10:")
					.append(10 + i).append("</itunes:duration><enclosure url=\"").append(url(i))
					.append("\"/></item>");
			// Each enclosure is registered as 65000 ms long and ready 10 ms after preparing
			// starts, so playback can be simulated.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(i)),
					new ShadowMediaPlayer.MediaInfo(65000, 10));
		}
		return xml.append("</channel></rss>").toString();
	}

	static String url(int i) {
		return "http://audio.example/ep" + i + ".mp3";
	}

	/** Taps the podcast's button in Main and opens App from that intent, its URL pointing at the test's feed. */
	App open(String podcast, int count) throws Exception {
		// A new file per call, so feedFile always names the feed of the latest open(), which tests
		// may rewrite.
		feedFile = folder.newFile();
		Files.writeString(feedFile.toPath(), feed(podcast, count));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		(podcast.equals("LME") ? main.lme_button : main.eee_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Main's feed URL is replaced by the file's file: URI, so the download reads it with no
		// network.
		intent.putExtra(Main.URL, feedFile.toURI().toString());
		controller = Robolectric.buildActivity(App.class, intent).setup();
		return controller.get();
	}

	void tapRow(App app, int row) {
		ListView list = (ListView) app.findViewById(R.id.list);
		shadowOf(list).performItemClick(row);
		// 10 ms lets the player finish preparing, the delay registered in feed().
		idle(10);
	}

	static void idle(long millis) {
		// Moves the main looper's clock, so posted callbacks such as the player's timers run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static MediaPlayer player() throws Exception {
		return (MediaPlayer) getStatic("mPlayer");
	}

	static Object getStatic(String name) throws Exception {
		Field field = App.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void setStatic(String name, Object value) throws Exception {
		Field field = App.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the action, which must call System.exit(0); the exit is trapped so that the test JVM lives. */
	@SuppressWarnings("removal")
	static void assertExits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		// Allows everything but exit, which becomes an exception carrying the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("no exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restored even on failure, so later tests run under the old manager.
			System.setSecurityManager(before);
		}
	}
}
