/*
 * Read-only serializable wrapper around a list of User objects, handed out by reference.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NearbyUsers implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<User> users;

	public ArrayList<User> getUsers() {
		return users;
	}
}
