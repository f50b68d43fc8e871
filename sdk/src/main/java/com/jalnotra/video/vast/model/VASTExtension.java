/*
 * Collects the Ky_-prefixed child elements of one VAST Extension element into a name-to-text map
 * and reads show times and URL lists out of it. VASTModel builds one per Extension and keeps the
 * first that isEmpty reports as non-empty. The getters all look names up through getValue, so an
 * absent name always reads as the empty string.
 */
package com.jalnotra.video.vast.model;

import android.text.TextUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The Ky_* values of an Extension: the extension view (Ky_Icon*), shown from Ky_IconStartTime to
 * Ky_IconEndTime (seconds of play), and the end frame (Ky_End*, Ky_HtmlHeader, report lists).
 */
public final class VASTExtension implements Serializable {
	private final HashMap<String, String> values = new HashMap<String, String>();

	VASTExtension(Element extension) {
		NodeList children = extension.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct element children count; text nodes, comments and elements without the
			// Ky_ prefix are skipped. A repeated name keeps the last text, since put replaces the
			// earlier one.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().startsWith("Ky_")) {
				values.put(child.getNodeName(), child.getTextContent().trim());
			}
		}
	}

	final boolean isEmpty() {
		return values.isEmpty();
	}

	/**
	 * Seconds of play at which the extension view shows.
	 */
	public final int getShowOffset() {
		return VASTModel.toInt(getValue("Ky_IconStartTime"));
	}

	/**
	 * Seconds the extension view stays: the end time less the start time.
	 */
	public final int getShowDuration() {
		// Both times go through VASTModel.toInt, so a missing or non-numeric time counts as 0; for
		// example, start 5 with no end gives -5.
		return VASTModel.toInt(getValue("Ky_IconEndTime")) - getShowOffset();
	}

	/**
	 * The value, or "" when the extension has none.
	 */
	public final String getValue(String name) {
		return values.containsKey(name) ? values.get(name) : "";
	}

	/**
	 * A list value, written "[url1, url2]" or as one URL; empty when absent or "null".
	 */
	public final String[] getValues(String name) {
		// Strips one leading '[' and one trailing ']' and then splits on commas with any spaces
		// around them, so "[a, b]" becomes "a, b" and then {"a", "b"}.
		String value = getValue(name).replaceAll("^\\[|\\]$", "").trim();
		return TextUtils.isEmpty(value) || value.equals("null") ? new String[0] : value.split("\\s*,\\s*");
	}
}
