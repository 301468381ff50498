/*
 * Tests App's playback on Robolectric's shadow MediaPlayer, where the media info from
 * PodcastTest.feed makes each episode 65 s long and ready after 10 ms of looper time. The tests
 * cover streaming a tapped row with its title, controls, seek bar, Wi-Fi lock and audio focus, and
 * toggling play and pause. They also cover next and previous with their grey images at the ends of
 * the list, seeking, moving on when an episode ends, and pausing when focus is lost.
 */
package com.lansavan.lme.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends PodcastTest {

	static String text(App app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the drawable resource id that the button's image was made from, so it can be compared
	 * with R.drawable ids.
	 */
	static int image(App app, int id) {
		return shadowOf(((ImageButton) app.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void assertPlaying(int episode) throws Exception {
		assertTrue(player().isPlaying());
		// The player's data source must be that feed item's enclosure URL.
		assertEquals(DataSource.toDataSource(url(episode)), shadowOf(player()).getDataSource());
	}

	@Test
	public void tappingARowStreamsItsEnclosure() throws Exception {
		App app = open("LME", 3);
		tapRow(app, 1);
		assertPlaying(1);
		assertEquals("Let's Master English 39: Topic1", ShadowToast.getTextOfLatestToast());
		// The title line joins the podcast name to the topic after the colon, and that topic keeps
		// its leading space.
		assertEquals("LME -  Topic1", text(app, R.id.currentTitle));
		assertTrue(app.findViewById(R.id.btnPlay).isEnabled());
		assertEquals(R.drawable.pause, image(app, R.id.btnPlay));
		// The seek bar's maximum is the episode length in milliseconds, 65000.
		assertEquals(65000, ((SeekBar) app.findViewById(R.id.seekBar)).getMax());
		assertTrue(app.wifiLock.isHeld());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertSame(app, shadowOf(audio).getLastAudioFocusRequest().listener);

		// After one second of looper time, the total reads 1:05 (65 s) and the current time reads
		// 0:01. The current time then advances once per second.
		idle(1000);
		assertEquals("1:05", text(app, R.id.totalDuration));
		assertEquals("0:01", text(app, R.id.currentDuration));
		idle(1000);
		assertEquals("0:02", text(app, R.id.currentDuration));

		// Recreating the activity keeps the playing episode and its controls, since the player and
		// the playing flag are static fields of App.
		App again = controller.recreate().get();
		assertEquals("LME -  Topic1", text(again, R.id.currentTitle));
		assertTrue(again.findViewById(R.id.btnNext).isEnabled());
		assertEquals(R.drawable.right, image(again, R.id.btnNext));
		// At 0:02, another 64 s passes the 65 s end, so row 2, the next older item, starts playing
		// in the recreated activity.
		idle(64000);
		assertPlaying(2);
		assertEquals("LME -  Topic2", text(again, R.id.currentTitle));
		// The first activity's time stays at 0:02 after recreation.
		assertEquals("0:02", text(app, R.id.currentDuration));
	}

	@Test
	public void playPauseTogglesThePlayerAndItsImage() throws Exception {
		App app = open("LME", 2);
		shadowOf((ListView) app.findViewById(R.id.list)).performItemClick(0);
		// The play button stays disabled until the 10 ms preparation has passed.
		assertFalse(app.findViewById(R.id.btnPlay).isEnabled());
		idle(10);
		app.findViewById(R.id.btnPlay).performClick();
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.play, image(app, R.id.btnPlay));
		app.findViewById(R.id.btnPlay).performClick();
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.pause, image(app, R.id.btnPlay));
	}

	@Test
	public void nextGoesNewerAndPreviousOlderGreyingAtTheEnds() throws Exception {
		App app = open("EEE", 2);
		tapRow(app, 1);
		// Row 1 is the oldest of two, so previous shows its grey image.
		app.findViewById(R.id.btnPrev).performClick();
		assertEquals(R.drawable.prev_grey, image(app, R.id.btnPrev));
		WifiManager.WifiLock first = app.wifiLock;
		// Next moves to row 0, the newer item, and the lock taken for row 1 must then be released.
		app.findViewById(R.id.btnNext).performClick();
		idle(10);
		assertPlaying(0);
		assertFalse(first.isHeld());
		assertEquals("EEE -  Topic0", text(app, R.id.currentTitle));
		app.findViewById(R.id.btnNext).performClick();
		// Row 0 is the newest, so next greys out.
		assertEquals(R.drawable.next_grey, image(app, R.id.btnNext));
		app.findViewById(R.id.btnPrev).performClick();
		idle(10);
		assertPlaying(1);
	}

	@Test
	public void draggingTheSeekBarSeeks() throws Exception {
		App app = open("LME", 1);
		SeekBar seekBar = (SeekBar) app.findViewById(R.id.seekBar);
		// The first drag comes before any player exists. Only the second drag, made after a row is
		// playing, is expected to move playback to 30 s.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		tapRow(app, 0);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		idle(0);
		assertEquals(30000, player().getCurrentPosition());
	}

	@Test
	public void anEndedEpisodeIsFollowedByTheNextOlderUntilTheOldest() throws Exception {
		App app = open("LME", 2);
		tapRow(app, 0);
		// 66 s passes the 65 s length, so row 1 follows row 0. Row 1 is the oldest, so after it
		// ends the player stays completed and the Wi-Fi lock is released.
		idle(66000);
		assertPlaying(1);
		idle(66000);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player()).getState());
		assertFalse(app.wifiLock.isHeld());
	}

	@Test
	public void losingAudioFocusPauses() throws Exception {
		App app = open("LME", 1);
		tapRow(app, 0);
		// A transient loss is sent straight to App, which the earlier test showed is the focus
		// listener.
		app.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.play, image(app, R.id.btnPlay));
	}
}
