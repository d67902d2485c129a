/*
 * One log-message record as it goes into the stream. getRiseNFixedSize gives its size: 16 fixed
 * bytes plus 2 per key index and 2 per value index, so 3 pairs take 16 + 12 = 28 bytes.
 */
package com.qualelio.AnalyseMain;

import java.util.Vector;

class SendInfo {
    int msg_len;
    char session_index;
    char type;
    int timestamp;    //32bit
    char msg_name_index;
    char param_count;
    Vector<MyInteger> param_name_indexVec; //array<short>
    Vector<MyInteger> param_name_valueVec; //array<short> number equal to param_count

	SendInfo() {
		msg_len = 0;
		session_index = 0;
		type = 0;
		timestamp = 0;
		msg_name_index = 0;
		param_count = 0;
		
		param_name_indexVec = new Vector<MyInteger>();
		param_name_valueVec = new Vector<MyInteger>();
	}

	static int getRisePartFixedSize() {
		return 16;
	}

	int getRiseNFixedSize() {
	   
		return getRisePartFixedSize()
				+ (param_name_indexVec.size() + param_name_valueVec.size()) * 2;
	}
}
