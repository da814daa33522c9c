/*
 * Read-only serializable holder of a single int price, which stays 0 until deserialization fills
 * it.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class PriceRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private int price;

	public int getPrice() {
		return price;
	}
}
