/*
 * Start screen offering the two podcasts and four social-media links. Every button shares one
 * click handler, which tells them apart by identity. A podcast button starts App with that feed's
 * address and a short name in the intent. A link button opens its page in whatever browsable app
 * handles the address.
 */
package com.lansavan.lme.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

/**
 * The main menu. The choice between the two podcast
 *
 */
public class Main extends Activity implements View.OnClickListener {
	/**
	 * Feed addresses passed to App, which downloads the chosen one as its episode list.
	 */
	private static final String LME_URL = "http://feed-one.example/rss";
	private static final String EEE_URL = "http://feed-two.example/rss";
	Button lme_button;
	Button eee_button;
	ImageView twitter_button;
	ImageView fb_button;
	ImageView googleplus_button;
	ImageView youtube_button;
	
	/**
	 * Intent extra keys that App reads in onCreate; the name values "LME" and "EEE" drive App's
	 * titles, title shortening, transcript menu and saved scroll key.
	 */
	public static final String PODCAST_NAME = "ru.javageek.podcast_name";
	public static final String URL = "ru.javageek.podcast_url";
	
	  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);
		
		lme_button = (Button)findViewById(R.id.lme_button);
		lme_button.setOnClickListener(this);
		
		
		eee_button = (Button) findViewById(R.id.eee_button);
		eee_button.setOnClickListener(this);

		twitter_button = (ImageView)findViewById(R.id.twitter_button);
		twitter_button.setOnClickListener(this);
		
		fb_button = (ImageView)findViewById(R.id.fb_button);
		fb_button.setOnClickListener(this);
		
		googleplus_button = (ImageView)findViewById(R.id.googleplus_button);
		googleplus_button.setOnClickListener(this);
		
		youtube_button = (ImageView)findViewById(R.id.youtube_button);
		youtube_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View button) {
		// Views are compared by reference against the fields set in onCreate, so the handler acts
		// only for these six views.
		if (button == lme_button) {
			Intent intent = new Intent(this, App.class);
			intent.putExtra(URL, LME_URL);
			intent.putExtra(PODCAST_NAME, "LME");
			startActivity(intent);
		} else if (button == eee_button) {
			Intent intent = new Intent(this, App.class);
			intent.putExtra(URL, EEE_URL);
			intent.putExtra(PODCAST_NAME, "EEE");
			startActivity(intent);    
		} else if (button == twitter_button) {		
			     // CATEGORY_BROWSABLE restricts matching to activities that accept links, such as
			     // browsers and the service's own app.
			     Intent intent = new   Intent(); 
			      intent.setAction(Intent.ACTION_VIEW);
			      intent.addCategory(Intent.CATEGORY_BROWSABLE);
			      intent.setData(Uri.parse("http://twitter.com/podcasthost"));
			      startActivity(intent); 
		} else if (button == fb_button){
			Intent intent = new   Intent(); 
		      intent.setAction(Intent.ACTION_VIEW);
		      intent.addCategory(Intent.CATEGORY_BROWSABLE);
		      intent.setData(Uri.parse("http://www.facebook.com/PodcastHostPage"));
		      startActivity(intent); 
		} else if (button == googleplus_button) {
			Intent intent = new   Intent(); 
		      intent.setAction(Intent.ACTION_VIEW);
		      intent.addCategory(Intent.CATEGORY_BROWSABLE);
		      intent.setData(Uri.parse("http://plus.google.com/u/0/100000000000000000001/posts"));
		      startActivity(intent);
		} else if(button ==   youtube_button ){
			  Intent intent = new Intent();
			   intent.setAction(Intent.ACTION_VIEW);
			   intent.addCategory(Intent.CATEGORY_BROWSABLE);
			   intent.setData(Uri.parse("http://www.youtube.com/user/podcastchannel"));
			   startActivity(intent);
		}
	}
}
