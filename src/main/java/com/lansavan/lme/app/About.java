/*
 * Shows the about screen: tapping the title opens the podcast website and the image button opens a
 * community page, each through a view intent that any app able to open the address can handle.
 */
package com.lansavan.lme.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_lme);

		TextView title = (TextView) findViewById(R.id.about_title);
		// Each tap builds a fresh view intent, and this screen stays in the back stack, so Back
		// returns here from the browser.
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uriUrl = Uri.parse("https://www.podcast-site.example");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});

		ImageButton gPlusBtn = (ImageButton) findViewById(R.id.gplus);
		gPlusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uriUrl = Uri
						.parse("https://plus.google.com/u/0/communities/100000000000000000000");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});
	}
}
