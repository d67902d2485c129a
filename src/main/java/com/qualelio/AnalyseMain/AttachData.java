/*
 * One logged record: device details, a realtime flag (1 realtime, 0 not), a used flag, and
 * stringVec with the caller's keys and values alternating.
 */
package com.qualelio.AnalyseMain;

import java.util.Vector;

//UTF8编码的字节长度，一个中文占三个字节

class AttachData {
	public byte isRealtime = 0;
	public byte isUsedOver = 0;//是否已经被发送成功了
	public int ip = 0;
	String udid;
	String user_id;
	String device_type;
	String carrier_name;
	String firmware_version;
	String language;
	String region;
	String OS_name;
	String resolution_name;
	byte jailbroken = 0;
	char type = 0;//0.debug 1.release
	int timestamp = 0;
	Vector<String> stringVec = new Vector<String>();

	public int getLength() {
		// Every one of the nine strings must be non-null. The default-charset byte lengths are
		// summed, 13 is added, then 2 per char of each extra string; example: nine empty strings
		// and stringVec ["k","v"] give 17.
		int sum = ((udid.getBytes()).length + (user_id.getBytes()).length + (device_type.getBytes()).length + (carrier_name.getBytes()).length + (firmware_version.getBytes()).length + (language.getBytes()).length + (region.getBytes()).length + (OS_name.getBytes()).length + (resolution_name.getBytes()).length) + 13;
		for (int index = 0; index < stringVec.size(); index++)
		{
			String iter = stringVec.get(index);
			sum += iter.length() * 2;
		}
		return sum;
	}
}
