/*
 * Read-only serializable pair of a name and an int score, with no setters.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class ParticipantInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int score;

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}
}
