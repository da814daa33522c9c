/*
 * Read-only serializable wrapper for a list of ProductInfo entries, returned by reference rather
 * than copied.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductList implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<ProductInfo> products;

	public ArrayList<ProductInfo> getProducts() {
		return products;
	}
}
