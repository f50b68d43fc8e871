/*
 * Turns one VAST Ad element into impression texts, a VASTCreative per Linear element and at most
 * one VASTExtension, all read once in the constructor. The static helpers texts, text, toSeconds
 * and toInt are the parsing routines VASTIcon and VASTExtension call; toSeconds throws on bad
 * input while toInt falls back to 0.
 */
package com.jalnotra.video.vast.model;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One Ad of a VAST document: its impressions, its linear creatives and its Ky_* extension.
 */
public final class VASTModel implements Serializable {
	private final ArrayList<String> impressions;
	private final ArrayList<VASTCreative> creativeList = new ArrayList<VASTCreative>();
	private VASTExtension extensionBean;

	/**
	 * Throws IllegalArgumentException when the ad has no linear creative or a creative breaks a
	 * rule of VASTCreative.
	 */
	public VASTModel(Element ad) {
		// getElementsByTagName searches every descendant, so Impression elements anywhere under
		// the Ad are collected in document order.
		impressions = texts(ad, "Impression");
		NodeList linears = ad.getElementsByTagName("Linear");
		for (int i = 0; i < linears.getLength(); i++) {
			creativeList.add(new VASTCreative((Element) linears.item(i)));
		}
		// The check comes after every creative is built, so a VASTCreative constructor that throws
		// fails the ad before this message can.
		if (creativeList.isEmpty()) {
			throw new IllegalArgumentException("no linear creative");
		}
		NodeList extensions = ad.getElementsByTagName("Extension");
		// The loop ends at the first Extension yielding a Ky_ value; extensions without one leave
		// extensionBean null and the search goes on.
		for (int i = 0; i < extensions.getLength() && extensionBean == null; i++) {
			VASTExtension extension = new VASTExtension((Element) extensions.item(i));
			extensionBean = extension.isEmpty() ? null : extension;
		}
	}

	public final ArrayList<VASTCreative> getCreativeList() {
		return creativeList;
	}

	public final ArrayList<String> getImpressions() {
		return impressions;
	}

	/**
	 * The first extension with Ky_* values, or null.
	 */
	public final VASTExtension getExtensionBean() {
		return extensionBean;
	}

	/**
	 * The trimmed texts of the parent's elements of that name, in document order.
	 */
	static ArrayList<String> texts(Element parent, String tag) {
		ArrayList<String> texts = new ArrayList<String>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent().trim());
		}
		return texts;
	}

	static String text(Element parent, String tag) {
		ArrayList<String> texts = texts(parent, tag);
		return texts.isEmpty() ? "" : texts.get(0);
	}

	/**
	 * Whole seconds of a VAST time "HH:MM:SS" or "HH:MM:SS.mmm"; a malformed time throws.
	 */
	static int toSeconds(String time) {
		String[] parts = time.trim().split(":");
		if (parts.length != 3) {
			throw new IllegalArgumentException(time);
		}
		// For example, "01:02:03.9" gives 3600 + 120 + 3 = 3723, the cast dropping the fraction. A
		// non-numeric part throws NumberFormatException, itself an IllegalArgumentException.
		return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + (int) Float.parseFloat(parts[2]);
	}

	static int toInt(String value) {
		try {
			// Catching RuntimeException also covers a null value, whose trim throws, so toInt
			// never throws.
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
