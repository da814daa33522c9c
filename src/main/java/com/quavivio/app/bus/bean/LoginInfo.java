/*
 * Serializable pair of a User and its TaobaoInfo. Neither field has a setter, so both are set by
 * deserialization or reflection.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private User userinfo;
	private TaobaoInfo taobao;

	public User getUserinfo() {
		return userinfo;
	}

	public TaobaoInfo getTaobao() {
		return taobao;
	}
}
