/*
 * Lists the five playback events that VASTCreative collects and the player reports.
 */
package com.jalnotra.video.vast.model;

/**
 * The VAST tracking events the player reports, named as in the Tracking element's event
 * attribute.
 */
public enum TRACKING_EVENTS_TYPE {
	start, firstQuartile, midpoint, thirdQuartile, complete
}
