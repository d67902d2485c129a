package com.jalvatia;

/**
 * 硬件设备工具类
 */
public class PBHardwareUtil {

	public String getSerial() {
		// Every call returns the same value; nothing is read from the device.
		String serial = "";
		return serial;
	}

}
