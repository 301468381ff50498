/*
 * Lists the episodes of the feed chosen in Main and streams the one the user picks. onStart parses
 * the feed file already on disk through Parser and shows it with EpisodeAdapter. It then starts
 * DownloadFileAsync, which calls back onDownloaded, and wires the buttons in setupUI. play
 * replaces the MediaPlayer and prepares it asynchronously; onPrepared starts it, takes a Wi-Fi
 * lock and audio focus, and starts a one-second Handler tick for the seek bar. The player,
 * position, title and playing flag are static, so a recreated activity keeps showing the episode
 * in progress.
 */
package com.lansavan.lme.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Application "Let's Master English". Viewing the library of episodes, the
 * selection of one of them. Auto-calling the next episode when the one is
 * ended. Getting a transcript of episode, if any. Download the list of episodes
 * in XML format.
 */
public class App extends ActionBarActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener,
		AudioManager.OnAudioFocusChangeListener {
	ImageButton playPauseButton;
	ImageButton btnPrev;
	ImageButton btnNext;
	/**
	 * The player, position and playing flag are static, so they outlive the activity; a
	 * recreated App picks up the running episode instead of starting fresh.
	 */
	ListView mListViewOfEpisodes;
	ArrayList<Episode> mArrayOfEpisodesList;
	TextView mTotalDurationTv;
	TextView mCurrentDurationTv;
	TextView mCurrentTitleTv;
	Utilities utils;

	private SeekBar mSeekBar;
	private static String mTitle;
	/**
	 * Index into mArrayOfEpisodesList of the episode loaded into the player; -1 means none has
	 * been chosen yet.
	 */
	private static int currentPosition = -1;
	/**
	 * Episode length in milliseconds, set in onPrepared and used as the seek bar maximum, so
	 * progress and user seeks are in milliseconds too.
	 */
	private static int duration;
	private static long totalDuration;
	private static long currentDuration;
	/**
	 * Set true in onPrepared; it decides whether onCreate restores the active controls, whether
	 * onStart restarts the timer and whether a transcript can be opened.
	 */
	private static boolean playing;
	private static MediaPlayer mPlayer;
	/**
	 * Passed to DownloadFileAsync as the target name and read back by getList from the app's data
	 * directory, for both podcasts.
	 */
	private static final String fileName = "lme.xml";
	private static Handler mHandler;
	WifiManager.WifiLock wifiLock;

	public static final String PODCAST_NUMBER = "ru.javageek.podcast_number";
	private String podcastName;
	private String fileURL;

	/**
	 * Extracts the episode number (one or two digits) from the episode title.
	 */
	private static String getDictationFile(String title) {
		// The greedy non-digit prefix stops at the first digit, which is captured with at most one
		// more, and the whole match becomes that group: "Episode 7: Idioms" gives "7". A title
		// with no digit does not match and comes back unchanged.
		String pattern = "(\\D)*(\\d{1,2})(.*)";
		return title.replaceAll(pattern, "$2");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lme);

		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		Intent intent = getIntent();
		fileURL = intent.getStringExtra(Main.URL); // Received from previous
													// activity String with the
													// URL of the selected
													// podcast file
		podcastName = intent.getStringExtra(Main.PODCAST_NAME);

		if (podcastName.equals("LME")) {
			setTitle("Let's Master English");
		} else if (podcastName.equals("EEE")) {
			setTitle("Easy English Expression");
		}

		EasyTracker.getInstance().setContext(this);

		utils = new Utilities(getApplicationContext());

		mHandler = new Handler();
		mListViewOfEpisodes = (ListView) findViewById(R.id.list);
		playPauseButton = (ImageButton) findViewById(R.id.btnPlay);
		btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		mTotalDurationTv = (TextView) findViewById(R.id.totalDuration);
		mCurrentDurationTv = (TextView) findViewById(R.id.currentDuration);
		mCurrentTitleTv = (TextView) findViewById(R.id.currentTitle);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(this);

		// The static player survives recreation, so it must report completion to this new
		// instance; the controls and the saved title are restored to their active state.
		if (playing) {
			mPlayer.setOnCompletionListener(this);
			mCurrentTitleTv.setText(mTitle);
			playPauseButton.setEnabled(true);
			playPauseButton.setImageResource(R.drawable.pause);
			btnNext.setEnabled(true);
			btnNext.setImageResource(R.drawable.right);
			btnPrev.setEnabled(true);
			btnPrev.setImageResource(R.drawable.left);
		} else {
			playPauseButton.setEnabled(false);
			playPauseButton.setImageResource(R.drawable.play_grey);
			btnNext.setEnabled(false);
			btnNext.setImageResource(R.drawable.next_grey);
			btnPrev.setEnabled(false);
			btnPrev.setImageResource(R.drawable.prev_grey);
			mCurrentTitleTv.setText("");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Offline, neither the list nor the button listeners are set up; the dialog lets the user
		// run this method again.
		if (utils.isNetworkOnline()) {
			// The list shows the previous file, if any, until onDownloaded shows the new one.
			mArrayOfEpisodesList = getList();
			startDownload();
			setAdapter(mArrayOfEpisodesList);
			setupUI();
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// The scroll position saved in onPause is kept under a separate key per podcast, so
			// each list reopens where it was left.
			if (podcastName.equals("LME")) {
				mListViewOfEpisodes.setSelection(preferences.getInt(
						"scroll_lme", 0));
			} else {
				mListViewOfEpisodes.setSelection(preferences.getInt(
						"scroll_eee", 0));
			}

			EasyTracker.getInstance().activityStart(this);

			// onDestroy removed the timer, so it is restarted here for a surviving player; the
			// seek bar of the new view also needs its maximum again.
			if (playing) {
				mSeekBar.setMax(duration);
				updateProgressBar();
			}
		} else {
			noNetworkConnection();
		}
	}

	/**
	 * Refresh from the menu; as in onStart, the list shows the old file until the download ends.
	 */
	private void update() {
		if (utils.isNetworkOnline()) {
			mArrayOfEpisodesList = getList();
			startDownload();
			setAdapter(mArrayOfEpisodesList);
		} else {
			noNetworkConnection();
		}
	}

	private void startDownload() {
		DownloadFileAsync mDownloadFileAsync = new DownloadFileAsync(this);
		mDownloadFileAsync.execute(fileURL, fileName);
	}

	/**
	 * Called by DownloadFileAsync when a download has ended: the list takes the episodes of the
	 * new lme.xml and keeps its place.
	 */
	void onDownloaded() {
		// The adapter holds this same list object, so it is cleared and refilled in place;
		// assigning a new list would leave the adapter showing the old rows.
		mArrayOfEpisodesList.clear();
		mArrayOfEpisodesList.addAll(getList());
		((EpisodeAdapter) mListViewOfEpisodes.getAdapter()).notifyDataSetChanged();
	}

	private void noNetworkConnection() {
		// The dialog cannot be cancelled, so the user must pick RETRY, which runs onStart again
		// and rechecks the network, or CLOSE, which ends the process.
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(
						"No internet connection right now. Please try again later")
				.setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onStart();
					}
				}).setPositiveButton("ClOSE", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				}).show();
	}

	private void setupUI() {
		// If big Play/Pause, Next and Previous buttons are pressed.
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Toggles the current player; pausing also lets go of the Wi-Fi lock.
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					playPauseButton.setImageResource(R.drawable.play);
					if (wifiLock != null && wifiLock.isHeld())
						wifiLock.release();
				} else {
					playPauseButton.setImageResource(R.drawable.pause);
					mPlayer.start();
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Next moves to a lower index, the opposite way from the auto-advance in
				// onCompletion; at index 0 it only greys the icon, and the button stays enabled.
				if (currentPosition > 0) {
					currentPosition--;
					String url = mArrayOfEpisodesList.get(currentPosition)
							.getUrl(); 
					play(url);

					EasyTracker.getTracker().sendEvent("Next Button",
							"Next Button", "Click", null);
				} else {
					btnNext.setImageResource(R.drawable.next_grey);
				}
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous moves to a higher index, the same way as onCompletion; at the last
				// entry it only greys the icon.
				if (currentPosition + 1 < mArrayOfEpisodesList.size()) {
					currentPosition++;
					String url = mArrayOfEpisodesList.get(currentPosition)
							.getUrl(); 
					play(url);

					EasyTracker.getTracker().sendEvent("Previous Button",
							"Previous Button", "Click", null);
				} else {
					btnPrev.setImageResource(R.drawable.prev_grey);
				}
			}
		});

		mListViewOfEpisodes
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						currentPosition = position;
						String url = mArrayOfEpisodesList.get(currentPosition)
								.getUrl(); 
						play(url);
					}
				});
	}

	/**
	 * Tears down any previous player, builds a new one and prepares the stream without blocking;
	 * playback itself starts later in onPrepared. Offline, nothing changes and the retry dialog is
	 * shown.
	 */
	private void play(String url) {
		if (utils.isNetworkOnline()) {
			if (mPlayer != null) {
				// The old player is reset and released before the new one is made, so the previous
				// stream stops and its native resources are freed.
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}

			mPlayer = new MediaPlayer(); // Create a new MediaPlayer.
			// A partial wake lock keeps the CPU running while the screen is off; this needs the
			// WAKE_LOCK permission.
			mPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			mPlayer.setOnCompletionListener(this); // Change the state of
													// buttons at the end of the
													// Episode

			playPauseButton.setEnabled(false); // enabled in onPrepared: an unprepared player cannot start
			btnNext.setEnabled(true);
			btnPrev.setEnabled(true);
			playPauseButton.setImageResource(R.drawable.pause);
			btnPrev.setImageResource(R.drawable.left);
			btnNext.setImageResource(R.drawable.right);

			String title = mArrayOfEpisodesList.get(currentPosition).getTitle();
			Toast.makeText(getApplicationContext(), title, Toast.LENGTH_LONG)
					.show();

			if (podcastName.equals("EEE")) {
				// The text after the dash is kept: "EEE 12 -- Small talk" gives "EEE -  Small
				// talk", leaving the leading space. For the one-character dash, +2 skips the dash
				// and the space after it. With neither dash, the view keeps its previous text.
				if (title.indexOf("--") > 0) {
					mCurrentTitleTv.setText("EEE - "
							+ title.substring(title.indexOf("--") + 2));
				} else if (title.indexOf("—") > 0) {
					mCurrentTitleTv.setText("EEE - "
							+ title.substring(title.indexOf("—") + 2));
				}
				mTitle = mCurrentTitleTv.getText().toString();
			}

			if (podcastName.equals("LME")) {
				// The text after the last colon is kept, so "Episode 45: Idioms" gives "LME -
				// Idioms". Without a colon, the cut is three characters after "'s", so "Let's
				// Master English 45" gives "LME - Master English 45".
				if (title.lastIndexOf(":") > 0) {
					mCurrentTitleTv.setText("LME - "
							+ title.substring(title.lastIndexOf(":") + 1));
				} else {
					mCurrentTitleTv.setText("LME - "
							+ title.substring(title.lastIndexOf("'s") + 3));
				}
				mTitle = mCurrentTitleTv.getText().toString();
			}

			EasyTracker.getTracker().sendEvent("Play", title, "onPlay", null);

			if (currentPosition >= 0) {
				if (url != null) {
					try {
						mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mPlayer.setOnPreparedListener(this);
						mPlayer.setDataSource(url);
						// The stream type and source must be set before preparing; prepareAsync
						// returns at once and onPrepared arrives later, so the UI thread does not
						// wait on the network.
						mPlayer.prepareAsync();
					} catch (IOException e) {
						Toast.makeText(
								getApplicationContext(),
								"Something wrong with DataSource",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			noNetworkConnection();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mPlayer) {

		// Wi-Fi is held only once the stream is prepared; it is released on pause, at the end of
		// the list, on quit and here, before the next episode's lock is made.
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
		// A full Wi-Fi lock keeps the radio awake while the screen is off, so the stream does not
		// stall.
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
		wifiLock.acquire();
		
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		duration = mPlayer.getDuration();
		playPauseButton.setEnabled(true);

		// If the network is gone by now, the prepared player is left unstarted; the play button,
		// enabled above, can still start it.
		if (utils.isNetworkOnline()) {
			mPlayer.start();
			mSeekBar.setMax(duration);
			totalDuration = duration;
		} else {
			Toast.makeText(getApplicationContext(),"No internet connection right now. Please try again later.",
					Toast.LENGTH_LONG).show();
		}

		updateProgressBar();
		playing = true;

		if (playing) {
			String url = "http://podcast-site.example/podcasts/podcast"
					+ (mListViewOfEpisodes.getCount() - (currentPosition + 3))
					+ ".html";

			Intent viewerPdf = new Intent(this, PdfViewer.class);
			viewerPdf.putExtra(PODCAST_NUMBER, url);
		}
	}

	/**
	 * Parses whatever feed file is on disk at this moment; Parser returns an empty list when the
	 * file is missing or unreadable, as it is before the first download finishes.
	 */
	private ArrayList<Episode> getList() {
		String xml = getApplicationInfo().dataDir + "/" + fileName;
		Parser parser = new Parser(xml);
		return parser.parseXml();
	}

	public void setAdapter(ArrayList<Episode> arrayOfEpisodes) {
		EpisodeAdapter adapter = new EpisodeAdapter(this, R.layout.layout,
				arrayOfEpisodes);
		mListViewOfEpisodes.setAdapter(adapter);
		mListViewOfEpisodes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lme, menu);
		// The transcript item is hidden for EEE; its page address is built from the LME episode
		// number.
		if (podcastName.equals("EEE")) {
			MenuItem itemTranscript = menu.findItem(R.id.transcript_mnu);
			itemTranscript.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.refresh_mnu:
			update();
			break;
		case R.id.transcript_mnu: 
			if (playing) {
				// The address uses the number in the current title, so "Episode 7: Idioms" gives
				// page podcast7.html; PdfViewer receives it under PODCAST_NUMBER.
				String url = "http://podcast-site.example/podcasts/podcast"
						+ getDictationFile(mArrayOfEpisodesList.get(
								currentPosition).getTitle()) + ".html";
				Intent intent = new Intent(this, PdfViewer.class);
				intent.putExtra(PODCAST_NUMBER, url);
				startActivity(intent);
			} else {
				Toast.makeText(this, "Choose Podcast For Transcript",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.about: 
			Intent aboutIntent = new Intent(getApplicationContext(),
					About.class);
			startActivity(aboutIntent);
			break;
		case R.id.quite:
			// Quit stops and releases the player, drops the Wi-Fi lock and audio focus, then ends
			// the whole process, which also discards the static state.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			if (mPlayer != null) {
				mPlayer.release();
			}
			if (wifiLock != null && wifiLock.isHeld())
				wifiLock.release();
			((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
			System.exit(0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateProgressBar() {
		// The first tick comes one second after this call; the task then reposts itself every
		// second until onDestroy removes it.
		mHandler.postDelayed(mUpdateTimeTask, 1000);
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			currentDuration = mPlayer.getCurrentPosition();

			mTotalDurationTv.setText(utils.milliSecondsToTimer(totalDuration));
			mCurrentDurationTv.setText(utils.milliSecondsToTimer(currentDuration));
			mSeekBar.setProgress((int) currentDuration);

			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
		// Only user drags seek the player, once an episode is chosen; the progress the timer sets
		// itself comes back with fromTouch false and is ignored.
		if (fromTouch && mPlayer != null) {
			mPlayer.seekTo(progress);
			seekBar.setProgress(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Auto-advance moves to a higher index (an older episode); after the oldest one the
		// Wi-Fi lock and the audio focus are released.
		if (currentPosition + 1 < mArrayOfEpisodesList.size()) {
			currentPosition++;
			String url = mArrayOfEpisodesList.get(currentPosition).getUrl(); 
			play(url);

		} else {
			if (wifiLock != null && wifiLock.isHeld())
				wifiLock.release();
			((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
		}
	}

	private AdView adView;
	
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		// Saves the first visible row under the current podcast's key for onStart to restore;
		// apply writes in the background.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		if (podcastName.equals("LME")) {
			editor.putInt("scroll_lme",
					mListViewOfEpisodes.getFirstVisiblePosition());
		} else {
			editor.putInt("scroll_eee",
					mListViewOfEpisodes.getFirstVisiblePosition());
		}
		editor.apply();
	}
	
	@Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        mHandler.removeCallbacks(mUpdateTimeTask); // onStart of a recreated App posts it again
        super.onDestroy();
    }

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Both temporary and permanent focus loss pause the player and show the play icon; focus
		// gain is not handled, so playback resumes only when the user presses play.
		switch(focusChange){
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			//Pause playback
			mPlayer.pause();
			playPauseButton.setImageResource(R.drawable.play);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			//Pause playback
			mPlayer.pause();
			playPauseButton.setImageResource(R.drawable.play);
			break;

		}
	}
}
