/*
 * The detail state of an activity: status and signed as ints, a price, share data and a list of
 * CommitExtendItem entries. commit_items may be null when absent, so callers check it before
 * iterating.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityActDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;
	private int signed;
	private ActPrice price;
	private Share share;
	private ArrayList<CommitExtendItem> commit_items;

	public int getStatus() {
		return status;
	}

	public int getSigned() {
		return signed;
	}

	public ActPrice getPrice() {
		return price;
	}

	public Share getShare() {
		return share;
	}

	public ArrayList<CommitExtendItem> getCommit_items() {
		return commit_items;
	}
}
