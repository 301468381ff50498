package com.lansavan.lme.app;

import java.util.Calendar;

/**
 * One item of the podcast feed.
 *
 */
public class Episode {
	/**
	 * One counter shared by all episodes and raised by every constructor, so it counts episodes
	 * made and names none.
	 */
	private static int id;
	private String title;
	private Calendar date;
	private String duration;
	private String url;

	public Episode(String title, Calendar date, String duration, String url) {
		this.title = title;
		this.date = date;
		this.duration = duration;
		this.url = url;
		id++;
	}

	/**
	 * The number of episodes made so far.
	 */
	public static int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Calendar getDate() {
		return date;
	}

	public String getDuration() {
		return duration;
	}

	public String getUrl() {
		return url;
	}
}
