package com.quavivio.app.redpacket.util;

import java.io.Serializable;

public class CreateRedPacketInfo implements Serializable {

	private static final long serialVersionUID = 1L;

}
