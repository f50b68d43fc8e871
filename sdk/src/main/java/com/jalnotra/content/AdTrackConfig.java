/*
 * Serializable holder for five ad-tracking settings: a deep link string and four integers named
 * status, count, interval and delay. The getters and setters store and return values as given,
 * with no validation. The integers start at zero and the link starts at null.
 */
package com.jalnotra.content;

import java.io.Serializable;

public final class AdTrackConfig implements Serializable{

	private String deepLink = null;
	private int status = 0;
	private int count = 0;
	private int interval = 0;
	
	private int delay = 0;

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDeepLink() {
		return deepLink;
	}

	public void setDeepLink(String deepLink) {
		this.deepLink = deepLink;
	}
	
	
}
