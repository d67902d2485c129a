/*
 * Wraps one package's list of send records, which clear empties.
 */
package com.qualelio.AnalyseMain;

import java.util.Vector;

class SendArrayInfo {
	Vector<SendInfo> sendInfoVec;

	SendArrayInfo() {
		sendInfoVec = new Vector<SendInfo>();
	}

	void clear() {
		sendInfoVec.clear();
	}
}
