package com.lansavan.lme.app;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a file in the background into the app's data directory: execute(url, fileName).
 * When it has ended, App shows the list again.
 */
public class DownloadFileAsync extends AsyncTask<String, Void, Void> {
	private App context;

	public DownloadFileAsync(App context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		// params[1] is the file name, joined onto the app's data directory; a call with fewer than
		// two params throws before anything opens.
		String path = context.getApplicationInfo().dataDir + "/" + params[1];
		try (InputStream in = new URL(params[0]).openStream();
				OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (Exception e) {
			// A failed download is only printed, and onPostExecute still runs, so App is told of
			// the download either way.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		context.onDownloaded();
	}
}
