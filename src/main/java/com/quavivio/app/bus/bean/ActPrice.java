/*
 * A price given by an int type code, a fixed price and a list of PriceRule entries. The class
 * itself does not tie the type code to either field.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ActPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private int fixed_price;
	private ArrayList<PriceRule> price_rule;

	public int getType() {
		return type;
	}

	public int getFixed_price() {
		return fixed_price;
	}

	public ArrayList<PriceRule> getPrice_rule() {
		return price_rule;
	}
}
