/*
 * One entry of a red packet's allocations, as held in RedPacketInfo's alloc_infos list and
 * my_alloc_info; it has getters only.
 */
package com.quavivio.app.redpacket.util;

import java.io.Serializable;

public class AllocInfo implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String img;
	private int vtype;
	private long shares;
	private int flag;
	private long recv_time;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public int getVtype() {
		return vtype;
	}

	public long getShares() {
		return shares;
	}

	public int getFlag() {
		return flag;
	}

	public long getRecv_time() {
		return recv_time;
	}
}
