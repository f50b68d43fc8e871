/*
 * Both flags are read-only here and stay 0 when the answer omits them, which is not the value 1
 * that turns a link on.
 */
package com.jalnotra.obj;

import java.io.Serializable;

/**
 * The flags of an ad answer. serverAgent 1: the report carries the ad's log link (adl); agt 1:
 * it carries the monitor link (agl). KyAdBaseView.AdRequestTask fills it.
 */
public class RetAdBean implements Serializable {
	private int serverAgent;
	private int agt;

	public int getServerAgent() {
		return serverAgent;
	}

	public int getAgt() {
		return agt;
	}
}
