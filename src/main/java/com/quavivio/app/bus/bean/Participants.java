/*
 * Serializable pairing of a heat value with a list of ParticipantInfo entries. The list is stored
 * in the singular field participant, while its accessors use the plural name.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Participants implements Serializable{
	private static final long serialVersionUID = 1L;
	private long heat;
	private ArrayList<ParticipantInfo> participant;
	
	public long getHeat() {
		return heat;
	}
	public void setHeat(long heat) {
		this.heat = heat;
	}
	public ArrayList<ParticipantInfo> getParticipants() {
		return participant;
	}

	public void setParticipants(ArrayList<ParticipantInfo> participants) {
		this.participant = participants;
	}
}
