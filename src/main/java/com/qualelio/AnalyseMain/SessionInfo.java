/*
 * A per-session record of string-table indexes plus age, gender and jailbroken bytes, all zero
 * after construction.
 */
package com.qualelio.AnalyseMain;

class SessionInfo {
    char session_id_index;
    char udid_index;
    char user_id_index;
    char device_type_index;
    char carrier_name_index;
    char game_name_index;
    char game_version_index;
    char channel_name_index;
    char firmware_version_index;
    byte age;
    byte gender;
    char language_index;
    char region_index;
    byte jailbroken;
    char OS_name_index;
    char resolution_name_index;

	SessionInfo() {
		session_id_index = 0;
		udid_index = user_id_index = device_type_index = carrier_name_index = 0;
		game_name_index = game_version_index = channel_name_index = 0;
		firmware_version_index = 0;
		age = 0;
		gender = 0;
		language_index = region_index = 0;
		jailbroken = 0;
		OS_name_index = resolution_name_index = 0;
	}

	static int getFixedSize() {
		return 2;
	}

	/**
	 * Evaluates to 2 + 22 + 5 = 29, the number of bytes getNetStreamBytes writes for each session:
	 * thirteen 2-byte values and three single bytes.
	 */
	static int getUnitRiseSize() {
		return getFixedSize() + 2 * 11 + 5;
	}
}
