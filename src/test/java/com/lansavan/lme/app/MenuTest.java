/*
 * Drives App's options menu. The transcript item needs a playing LME episode and opens a page
 * numbered after it, while EEE hides that item. About links to the website and the community, and
 * Quit shuts down the player and the Wi-Fi lock before exiting.
 */
package com.lansavan.lme.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends PodcastTest {

	@Test
	public void transcriptOpensThePageNumberedByThePlayingLmeEpisode() throws Exception {
		App app = open("LME", 2);
		shadowOf(app).clickMenuItem(R.id.transcript_mnu);
		// With nothing played yet, the item only shows a toast and starts no activity.
		assertEquals("Choose Podcast For Transcript", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Row 1 is Let's Master English 39, and the page it leads to is podcast39.html, matching
		// the number in that episode's title.
		tapRow(app, 1);
		shadowOf(app).clickMenuItem(R.id.transcript_mnu);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The started intent is handed to a real PdfViewer so that the URL it loads can be read
		// from its WebView, the first child of the content view.
		PdfViewer viewer = Robolectric.buildActivity(PdfViewer.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://podcast-site.example/podcasts/podcast39.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void transcriptIsHiddenForEee() throws Exception {
		App app = open("EEE", 1);
		// A RoboMenu lets the test check the item's visibility without showing a menu.
		Menu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.transcript_mnu).isVisible());
	}

	@Test
	public void aboutOpensTheWebsiteAndTheCommunity() throws Exception {
		App app = open("LME", 1);
		shadowOf(app).clickMenuItem(R.id.about);
		About about = Robolectric.buildActivity(About.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TextView title = (TextView) about.findViewById(R.id.about_title);
		ImageButton gplus = (ImageButton) about.findViewById(R.id.gplus);
		// length() here is the text length, so the title must be visible and non-empty.
		assertTrue(title.isShown() && title.length() > 0);
		assertTrue(gplus.isShown() && gplus.getDrawable() != null);

		// Each link must start a view intent: the title opens the website, and the community
		// button opens its page.
		title.performClick();
		assertEquals("https://www.podcast-site.example", shadowOf(about).getNextStartedActivity().getDataString());
		gplus.performClick();
		Intent community = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, community.getAction());
		assertEquals("https://plus.google.com/u/0/communities/100000000000000000000", community.getDataString());
	}

	@Test
	public void quitStopsAndReleasesThePlayerAndExits() throws Exception {
		App app = open("LME", 1);
		tapRow(app, 0);
		MediaPlayer player = player();
		// Quit must exit with status 0. The player that was playing must end in the END state,
		// which follows release, and the Wi-Fi lock must no longer be held.
		assertExits(() -> shadowOf(app).clickMenuItem(R.id.quite));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(app.wifiLock.isHeld());
	}
}
