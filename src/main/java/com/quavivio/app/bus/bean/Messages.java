/*
 * Wraps a list of PrivateMsg entries. The no-argument constructor leaves the list null, while the
 * other stores the reference it is given without copying, so later changes to that list show here.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Messages implements Serializable {
	private static final long serialVersionUID = 5181225261L;
	private ArrayList<PrivateMsg> msgList;
	
	public Messages(){}
	
	public Messages(ArrayList<PrivateMsg> msgList) {
		this.msgList = msgList;
	}

	public ArrayList<PrivateMsg> getMsgList() {
		return msgList;
	}

	public void setMsgList(ArrayList<PrivateMsg> msgList) {
		this.msgList = msgList;
	}

	@Override
	public String toString() {
		return "Messages [msgList=" + msgList + "]";
	}
}
