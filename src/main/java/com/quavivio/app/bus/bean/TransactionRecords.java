/*
 * Serializable page of transaction records together with its Readpos value. It has getters only,
 * and nothing in this class assigns readpos or trade_records.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.List;

public class TransactionRecords implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private Readpos readpos;
	private List<TransactionRecord> trade_records;
	
	public Readpos getReadpos() {
		return readpos;
	}
	public List<TransactionRecord> getTrade_records() {
		return trade_records;
	}
}
