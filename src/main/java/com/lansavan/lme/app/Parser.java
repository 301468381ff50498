/*
 * Reads the feed file saved on disk into a list of Episode objects, one per item element, taking
 * its title, publication date, duration and enclosure address. parseXml builds a DOM of the whole
 * file and walks the items in document order. parseDate turns each date text into a Calendar, or
 * into null.
 */
package com.lansavan.lme.app;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the list of episodes from the downloaded RSS XML file.
 *
 */
public class Parser {

	private String xml;

	public Parser(String xml) {
		this.xml = xml;
	}

	
	public ArrayList<Episode> parseXml() {
		ArrayList<Episode> episodes = new ArrayList<Episode>();
		Episode episode;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities; ignored where the parser does not support these features
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder b = factory.newDocumentBuilder();
			// The constructor's string is a file path, not XML text; App passes the feed file in
			// its data directory.
			Document doc = b.parse(new File(xml));
			doc.getDocumentElement().normalize();

			NodeList items = doc.getElementsByTagName("item");

			for (int i = 0; i < items.getLength(); i++) {
				Node n = items.item(i);
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Element e = (Element) n;
				// Takes the first child text node of each element; an item lacking any of these
				// throws, and the outer catch then returns the episodes read so far.
				String title = e.getElementsByTagName("title").item(0)
						.getChildNodes().item(0).getNodeValue();
				String date = e.getElementsByTagName("pubDate").item(0)
						.getChildNodes().item(0).getNodeValue();
				// The factory is not namespace-aware by default, so the prefixed tag name matches
				// literally.
				String duration = e.getElementsByTagName("itunes:duration")
						.item(0).getChildNodes().item(0).getNodeValue();
				String link = e.getElementsByTagName("enclosure").item(0)
						.getAttributes().getNamedItem("url").getNodeValue(); 
				Calendar calendar = parseDate(date);
				episode = new Episode(title, calendar, duration, link);
				episodes.add(episode);
			}
		} catch (Exception ex) {
		}

		return episodes;
	}

	private Calendar parseDate(String date) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"E, dd MMM yyyy HH:mm:ss", Locale.US);
		// The pattern stops at the seconds; parse ignores the trailing zone text, so the time is
		// read in the device's default zone.
		try {
			calendar.setTime(formatter.parse(date));
		} catch (ParseException e) {
			// An unparseable date gives a null Calendar; the adapter shows no date for that row.
			calendar = null;
		}
		return calendar;
	}
}
