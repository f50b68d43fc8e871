/*
 * Built from one Linear element, it reads everything at once into final fields, so a bad Duration
 * or a missing media file rejects the creative before the player starts. Instances are
 * Serializable and travel inside the models in the player's intent. The getters return the
 * internal lists themselves, not copies.
 */
package com.jalnotra.video.vast.model;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Linear creative: its duration and skip offset in seconds, tracking and click URLs, the
 * media file the player picked and its icons.
 */
public final class VASTCreative implements Serializable {
	private final Integer duration;
	private int skipOffset = -1;
	/**
	 * Filled lazily: getTrackings adds an empty list for any event asked about.
	 */
	private final HashMap<TRACKING_EVENTS_TYPE, ArrayList<String>> trackings = new HashMap<TRACKING_EVENTS_TYPE, ArrayList<String>>();
	private final String clickThrough;
	private final ArrayList<String> clickTrackings;
	private final String pickedVideoUrl, pickedVideoType;
	private final int pickedVideoWidth, pickedVideoHeight;
	private final ArrayList<VASTIcon> vastIcons = new ArrayList<VASTIcon>();

	/**
	 * Throws IllegalArgumentException without a readable Duration or without a media file. The
	 * first video/mp4 file is picked, else the first file; a malformed skip offset means none.
	 */
	VASTCreative(Element linear) {
		String time = VASTModel.text(linear, "Duration");
		try {
			// Any RuntimeException from toSeconds becomes "bad duration" with the raw text.
			duration = VASTModel.toSeconds(time);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("bad duration: " + time);
		}
		try {
			skipOffset = VASTModel.toSeconds(linear.getAttribute("skipoffset"));
		} catch (RuntimeException e) {
			skipOffset = -1;
		}
		NodeList events = linear.getElementsByTagName("Tracking");
		for (int i = 0; i < events.getLength(); i++) {
			Element event = (Element) events.item(i);
			// Events with other names are dropped; each matching Tracking element adds one trimmed
			// URL.
			for (TRACKING_EVENTS_TYPE type : TRACKING_EVENTS_TYPE.values()) {
				if (type.name().equals(event.getAttribute("event"))) {
					getTrackings(type).add(event.getTextContent().trim());
				}
			}
		}
		clickThrough = VASTModel.text(linear, "ClickThrough");
		clickTrackings = VASTModel.texts(linear, "ClickTracking");

		NodeList files = linear.getElementsByTagName("MediaFile");
		Element picked = files.getLength() == 0 ? null : (Element) files.item(0);
		// Scanning backwards, the last assignment is the earliest video/mp4, so types webm, mp4,
		// mp4 pick index 1; without any mp4, index 0 stays.
		for (int i = files.getLength() - 1; i >= 0; i--) {
			if ("video/mp4".equals(((Element) files.item(i)).getAttribute("type"))) {
				picked = (Element) files.item(i);
			}
		}
		if (picked == null || picked.getTextContent().trim().length() == 0) {
			throw new IllegalArgumentException("no media file");
		}
		pickedVideoUrl = picked.getTextContent().trim();
		pickedVideoType = picked.getAttribute("type");
		pickedVideoWidth = VASTModel.toInt(picked.getAttribute("width"));
		pickedVideoHeight = VASTModel.toInt(picked.getAttribute("height"));

		// Icons anywhere inside the Linear element, in document order; an exception from VASTIcon
		// rejects the whole creative.
		NodeList icons = linear.getElementsByTagName("Icon");
		for (int i = 0; i < icons.getLength(); i++) {
			vastIcons.add(new VASTIcon((Element) icons.item(i)));
		}
	}

	/**
	 * Seconds.
	 */
	public final Integer getDuration() {
		return duration;
	}

	/**
	 * Seconds from which the ad may be skipped; -1 when it may not.
	 */
	public final int getSkipOffset() {
		return skipOffset;
	}

	/**
	 * Never returns null; the list is live, so adding to it changes the creative.
	 */
	public final ArrayList<String> getTrackings(TRACKING_EVENTS_TYPE type) {
		if (!trackings.containsKey(type)) {
			trackings.put(type, new ArrayList<String>());
		}
		return trackings.get(type);
	}

	public final String getClickThrough() {
		return clickThrough;
	}

	public final ArrayList<String> getClickTrackings() {
		return clickTrackings;
	}

	public final String getPickedVideoUrl() {
		return pickedVideoUrl;
	}

	public final String getPickedVideoType() {
		return pickedVideoType;
	}

	/**
	 * 0 when the file does not say.
	 */
	public final int getPickedVideoWidth() {
		return pickedVideoWidth;
	}

	public final int getPickedVideoHeight() {
		return pickedVideoHeight;
	}

	public final ArrayList<VASTIcon> getVastIcons() {
		return vastIcons;
	}
}
