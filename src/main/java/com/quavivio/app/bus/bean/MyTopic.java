/*
 * Serializable pair of a Readpos paging position and a list of Topic items. The list sits in the
 * field topics but is reached through getTopic and setTopic, which store and return the same list
 * reference.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTopic implements Serializable{

	private static final long serialVersionUID = -4630589042777823459L;
	private Readpos readpos;
	private ArrayList<Topic> topics;
	
	public void setReadpos(Readpos readpos) {
		this.readpos = readpos;
	}
	
	public Readpos getReadpos() {
		return readpos;
	}

	public void setTopic(ArrayList<Topic> topic) {
		this.topics = topic;
	}

	public ArrayList<Topic> getTopic() {
		return topics;
	}
	
}
