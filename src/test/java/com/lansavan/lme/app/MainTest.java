/*
 * Checks Main's start screen: both podcast buttons and the four social icons are shown. Each
 * podcast button starts App with its feed URL and short name, which App turns into the podcast's
 * full title, and a social icon opens its page as a browsable view intent.
 */
package com.lansavan.lme.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends PodcastTest {

	@Test
	public void mainShowsBothPodcastsAndFourSocialIcons() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		int[] controls = { R.id.lme_button, R.id.eee_button, R.id.twitter_button, R.id.fb_button,
				R.id.googleplus_button, R.id.youtube_button };
		for (int id : controls) {
			assertTrue(main.findViewById(id).isShown());
		}
	}

	@Test
	public void eachPodcastButtonStartsAppWithItsFeedAndTitle() throws Exception {
		String[][] podcasts = { { "LME", "http://feed-one.example/rss", "Let's Master English" },
				{ "EEE", "http://feed-two.example/rss", "Easy English Expression" } };
		for (String[] podcast : podcasts) {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			(podcast[0].equals("LME") ? main.lme_button : main.eee_button).performClick();
			// The intent is read here, before PodcastTest.open replaces its URL extra, so this
			// shows the feed address Main itself puts in it.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(App.class.getName(), intent.getComponent().getClassName());
			assertEquals(podcast[1], intent.getStringExtra(Main.URL));
			assertEquals(podcast[0], intent.getStringExtra(Main.PODCAST_NAME));
			// open taps the button again on a fresh Main and builds App on a one-item feed, and
			// the activity title must be the podcast's full name.
			assertEquals(podcast[2], open(podcast[0], 1).getTitle());
		}
	}

	@Test
	public void aSocialIconOpensItsPageInABrowser() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.twitter_button.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The intent must carry the browsable category as well as the view action, with the page
		// address as its data.
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("http://twitter.com/podcasthost", intent.getDataString());
	}
}
