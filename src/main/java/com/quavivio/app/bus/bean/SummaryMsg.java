package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class SummaryMsg implements Serializable {

	private static final long serialVersionUID = 1L;

}
