/*
 * A serializable type with no fields beyond its serialization version number.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class ActContent implements Serializable {

	private static final long serialVersionUID = 1L;

}
