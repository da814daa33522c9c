package com.quavivio.netdiagnose.service;

/**
 * Receives the text of a NetDiagnoseService run on the main thread.
 */
public interface NetDiagnoseListener {
	/** One more line of the report. */
	void onDiagnoseUpdated(String msg);

	/** The whole report when the run is over. */
	void onDiagnoseFinished(String msg);
}
