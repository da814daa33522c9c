/*
 * Serializable wrapper around one list of SummaryMsg entries; toString prints that list through
 * each entry's own toString.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SummaryMsgList implements Serializable{
	private static final long serialVersionUID = 54152158114856465L;
	
	private ArrayList<SummaryMsg> msgDir;
	public ArrayList<SummaryMsg> getMsgDir() {
		return msgDir;
	}
	public void setMsgDir(ArrayList<SummaryMsg> msgDir) {
		this.msgDir = msgDir;
	}
	@Override
	public String toString() {
		return "SummaryMsgList [msgDir=" + msgDir + "]";
	}
	
	
}
