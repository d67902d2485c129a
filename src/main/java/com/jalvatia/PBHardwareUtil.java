/*
 * Returns the hardware serial string from Android build information.
 */
package com.jalvatia;

/**
 * 硬件设备工具类
 */
public class PBHardwareUtil {

	public String getSerial() {
		return android.os.Build.SERIAL;
	}

}
