package com.quavivio.app.bus.db;

import com.quavivio.app.bus.bean.User;

/**
 * A chat user as the device stores it (ImUserCache keeps these between runs).
 */
public class HxDBUser {

	private final User user;

	public HxDBUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
