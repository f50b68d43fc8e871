/*
 * Reads one Icon element into six strings fixed at construction. Offset and duration become whole
 * seconds through VASTModel.toSeconds, the image and click-through are the first StaticResource
 * and IconClickThrough texts, and the positions are the raw attributes.
 */
package com.jalnotra.video.vast.model;

import org.w3c.dom.Element;

import java.io.Serializable;

/**
 * A creative's icon: its image, click-through, position and time window. Offset and duration are
 * whole seconds as text; an icon without offset starts at 0, one without duration ("") stays.
 */
public final class VASTIcon implements Serializable {
	private final String offset, duration, imageUrl, clickThrough, xPosition, yPosition;

	/**
	 * A malformed offset or duration throws IllegalArgumentException.
	 */
	VASTIcon(Element icon) {
		// getAttribute gives "" for a missing attribute, hence the length test; "00:00:07.5" gives
		// "7" because toSeconds drops the fraction.
		offset = icon.getAttribute("offset").length() == 0 ? "0" : String.valueOf(VASTModel.toSeconds(icon.getAttribute("offset")));
		duration = icon.getAttribute("duration").length() == 0 ? "" : String.valueOf(VASTModel.toSeconds(icon.getAttribute("duration")));
		// VASTModel.text searches all descendants, not only direct children, and yields "" when
		// none is found.
		imageUrl = VASTModel.text(icon, "StaticResource");
		clickThrough = VASTModel.text(icon, "IconClickThrough");
		xPosition = icon.getAttribute("xPosition");
		yPosition = icon.getAttribute("yPosition");
	}

	public final String getOffset() {
		return offset;
	}

	public final String getDuration() {
		return duration;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final String getClickThrough() {
		return clickThrough;
	}

	/**
	 * "left" or "right" (any other value counts as right).
	 */
	public final String getXPosition() {
		return xPosition;
	}

	/**
	 * "top" or "bottom" (any other value counts as bottom).
	 */
	public final String getYPosition() {
		return yPosition;
	}
}
