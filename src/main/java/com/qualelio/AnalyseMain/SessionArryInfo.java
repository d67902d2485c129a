/*
 * Holds one package's session records; getNFixedSumLength gives their total stream size, which is
 * 29 bytes times the record count.
 */
package com.qualelio.AnalyseMain;

import java.util.Vector;

class SessionArryInfo {
	Vector<SessionInfo> sessionInfoVec;

	SessionArryInfo() {
		sessionInfoVec = new Vector<SessionInfo>();
	}

	void clear() {
		sessionInfoVec.clear();
	}

	long getNFixedSumLength() {
		int unitSize = SessionInfo.getUnitRiseSize();
		return unitSize * sessionInfoVec.size();
	}
}
