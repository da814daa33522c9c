package com.quavivio.app.bus.bean;

import java.util.ArrayList;

/**
 * Name: BusLineQueryResult 
 *
 * Description: 站点(或公交路线)查询结果类   
 *
 */
public class BusLineQueryResult {
     /**
      * Defaults to "", so getKeyword returns null only after setKeyword(null).
      */
     private String keyword = "";
     /**
      * complete and total are stored exactly as set. Nothing here checks total against busLines,
      * which starts as null.
      */
     private boolean complete; // 是否结束,true表示结束
     private int total; // 总共符合查询条件的站点集合
	 private ArrayList<BusLine> busLines;
	/**
	 * @return the busLines
	 */
	public ArrayList<BusLine> getBusLines() {
		return busLines;
	}
	/**
	 * @param busLines the busLines to set
	 */
	public void setBusLines(ArrayList<BusLine> busLines) {
		this.busLines = busLines;
	}
	/**
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}
	/**
	 * @param keyword the keyword to set
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	/**
	 * @return the complete
	 */
	public boolean isComplete() {
		return complete;
	}
	/**
	 * @param complete the complete to set
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	/**
	 * @return the total
	 */
	public int getTotal() {
		return total;
	}
	/**
	 * @param total the total to set
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	
}
