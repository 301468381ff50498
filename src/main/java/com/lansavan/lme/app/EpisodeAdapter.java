/*
 * Turns each Episode of the shared list into a row showing its title, publication date and
 * duration, reusing recycled row views where the list offers them.
 */
package com.lansavan.lme.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter that displays the list of episodes
 *
 */
public class EpisodeAdapter extends ArrayAdapter<Episode> {
	Context context;
	int layoutResourceId;
	private ArrayList<Episode> listOfEpisodes;

	public EpisodeAdapter(Context context, int textViewResourceId,
			ArrayList<Episode> listOfEpisodes) {
		super(context, textViewResourceId, listOfEpisodes);
		this.context = context;
		this.layoutResourceId = textViewResourceId;
		this.listOfEpisodes = listOfEpisodes;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is; a new row is inflated only when the list has none to
		// give back.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the row is not attached here; the ListView adds it.
			view = inflater.inflate(layoutResourceId, null);
		}

		// Reads from the list given to the constructor, the same object App refills in
		// onDownloaded, so the position indexes the current rows.
		Episode objectItem = listOfEpisodes.get(position);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(objectItem.getTitle());
		title.setTag(Episode.getId());

		// Locale.US keeps English month names whatever the device language, e.g. "5 Mar 2014".
		// getDate is null if the feed date failed to parse; that row shows no date.
		SimpleDateFormat dateformat = new SimpleDateFormat("d MMM yyyy",
				Locale.US);
		TextView date = (TextView) view.findViewById(R.id.date);
		date.setText(objectItem.getDate() == null ? ""
				: dateformat.format(objectItem.getDate().getTime()));
		date.setTag(Episode.getId());

		TextView duration = (TextView) view.findViewById(R.id.duration);
		// The duration text is shown exactly as the feed gave it, without reformatting.
		duration.setText(objectItem.getDuration());
		duration.setTag(Episode.getId());

		return view;
	}

}
