/*
 * Builds one outgoing statistics package in two steps that share the static mDataPackage.
 * getValidDataPackage clears it, then turns each AttachData from the runtime list and then the
 * non-runtime list into a SessionInfo and a SendInfo. Each string goes into a per-field string
 * table, reusing the index of an entry already present, and each element's byte cost is added to a
 * running size until that size passes packageMaxSize. getNetStreamBytes then writes the package
 * into an array of pkg_len bytes: header, basic strings, string tables, session records, then send
 * records. Multi-byte values go least significant byte first, and strings are a 2-byte length
 * followed by UTF-8 bytes.
 */
package com.qualelio.AnalyseMain;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

class NetPackageManager {
	/**
	 * Created when the class loads; its constructor runs init, so packageMaxSize is set before any
	 * other method is called.
	 */
	public static NetPackageManager instance = new NetPackageManager();
	
	/**
	 * One package reused by every build. getValidDataPackage returns this same object, so a later
	 * build overwrites what an earlier caller still holds.
	 */
	private static DataPackage mDataPackage = new DataPackage();

	/**
	 * Byte limit that the running package size is compared against; set by init and by
	 * setPackMaxSize.
	 */
	private static long packageMaxSize = 0;
	
	  /**
	   * Written into every package after the header. getValidDataPackage returns null if any of
	   * these is an empty string; a null one also ends in null there, through the caught exception
	   * from getBytes.
	   */
	  private static String mGameName, mGameVersion, mChannelName;

	/**
	 * Copied as single bytes into every session record of the stream; nothing in this class sets
	 * them to anything but zero.
	 */
	private static byte mAge = 0, mGender = 0, mJailbroken = 0;
	private static long mHash_code = 0;
	
	private NetPackageManager() {
	    init();
	}

	/**
	 * Calls clear on the three parts of mDataPackage so a new build does not carry over earlier
	 * sessions, send records or strings.
	 */
	private static void clear() {
		mDataPackage.mCharArrayInfo.clear();
		mDataPackage.mSendArrayInfo.clear();
		mDataPackage.mSessionArrayInfo.clear();
	}
	
	  public static void setBasicInfo(String game_name, String game_version, String channel_name) {
		    NetPackageManager.mGameName = game_name;
		    NetPackageManager.mGameVersion = game_version;
		    NetPackageManager.mChannelName = channel_name;
		  }
	
	/**
	 * Sets the limit to getCurNetSpeed's result times 1024; since that method returns 1, the limit
	 * becomes 1024 bytes.
	 */
	static void init() {
		int tempSpeed = NetWorkInfo.getCurNetSpeed("10.1.1.163");
		setPackMaxSize(tempSpeed * 1024);
	}
	
	static void setPackMaxSize(long sizeValue) {
		packageMaxSize = sizeValue;
	}
	
	/**
	 * Writes curInt as four bytes, least significant first, at infoIndex; for example 0x01020304
	 * becomes 04 03 02 01. Returns false and writes nothing if the array is null or the four bytes
	 * would run past its end.
	 */
	private static boolean convertIntToBytes(byte[] byteStream,int infoIndex, int curInt) {
		boolean opSuc = false;
		if (byteStream != null) {
			int iLen = byteStream.length;
			if (infoIndex + 3 < iLen) {
				byteStream[infoIndex + 0] = (byte) (curInt & 0xFF);
				byteStream[infoIndex + 1] = (byte) ((curInt >> 8) & 0xFF);
				byteStream[infoIndex + 2] = (byte) ((curInt >> 16) & 0xFF);
				byteStream[infoIndex + 3] = (byte) ((curInt >> 24) & 0xFF);
				opSuc = true;
			}
		}

		return opSuc;
	}
	
	/**
	 * Same scheme for a 16-bit char: two bytes, low byte first, written only if both fit.
	 */
	private static boolean convertCharToBytes(byte[] byteStream,
			int infoIndex, char curChar) {
		boolean opSuc = false;
		if (byteStream != null) {
			int iLen = byteStream.length;
			if (infoIndex + 1 < iLen) {
				byteStream[infoIndex + 0] = (byte) (curChar & 0xFF);
				byteStream[infoIndex + 1] = (byte) ((curChar >> 8) & 0xFF);
				opSuc = true;
			}
		}

		return opSuc;
	}

	/**
	 * Fills the whole array with w; returns false only for a null array.
	 */
	private static boolean writeToBytes(byte[] byteStream, byte w) {
		boolean opSuc = false;
		if (byteStream != null) {
			int iLen = byteStream.length;
			for (int index = 0; index < iLen; ++index) {
				byteStream[index] = w;
			}
			opSuc = true;
		}

		return opSuc;
	}
	
	/**
	 * Copies the UTF-8 bytes of curStr to infoIndex and returns how many were copied. It returns 0
	 * and writes nothing if the array is null or the bytes would not fit, and it writes no length
	 * prefix, so callers add one.
	 */
	private static int writeStringToBytes(byte[] byteStream,
			int infoIndex, String curStr) {
		int ret = 0;
		if (byteStream == null) {
			return ret = 0;
		}

		try {
			byte[] strStream = curStr.getBytes("UTF-8");
			int strStreamIndex = 0;
			int iLen = byteStream.length;
			int strStreamLen = strStream.length;
			// The last byte written lands at infoIndex + length - 1, so that position must be
			// inside the array.
			if (infoIndex + strStreamLen - 1 < iLen) {
				for (strStreamIndex = 0; strStreamIndex < strStreamLen; ++strStreamIndex) {
					byteStream[infoIndex + strStreamIndex] = strStream[strStreamIndex];
				}
				ret = strStreamLen;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Writes each string of strVec as a 2-byte UTF-8 length followed by its bytes and returns the
	 * total, so ["ab"] takes 2 + 2 = 4 bytes. The index moves on by 2 for the length even when the
	 * prefix did not fit.
	 */
	private static int writeVectorToBytes(byte[] byteStream,
			int infoIndex, Vector<String> strVec) {
		int ret = 0;
		if (byteStream == null) {
			return ret = 0;
		}

		try {
			int strVecIndex;
			String tempStr;
			short tempStrStreamLen;
			int retIndex0, retIndex1;
			for (strVecIndex = 0; strVecIndex < strVec.size(); ++strVecIndex) {
				tempStr = strVec.get(strVecIndex);
				tempStrStreamLen = (short) tempStr.getBytes("UTF-8").length;
				convertCharToBytes(byteStream, infoIndex, (char) tempStrStreamLen);
				infoIndex += 2;
				retIndex0 = 2;
				retIndex1 = writeStringToBytes(byteStream, infoIndex, tempStr);
				infoIndex += retIndex1;
				retIndex0 += retIndex1;
				ret += retIndex0;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ret = 0;
		}

		return ret;
	}
	
	/**
	 * Serialises netDataPackage into a new array of exactly pkg_len bytes, returning null if the
	 * package is null, its length is not positive, or any step throws. The header comes from the
	 * argument, but the string tables and records come from the static mDataPackage. Callers
	 * should therefore pass the object returned by getValidDataPackage.
	 */
	static byte[] getNetStreamBytes(DataPackage netDataPackage) {
		byte[] ret = null;

		try {
			if (netDataPackage == null || netDataPackage.mDataHeader.pkg_len <= 0) {
				Log.i("any", "dataPackage == null");
				return ret;
			}
			
			ret = new byte[netDataPackage.mDataHeader.pkg_len];

			if (ret != null) {
				int bytesIndex = 0;
				// Zero filling keeps every byte that is skipped at zero, including the 16 bytes
				// after Ip.
				writeToBytes(ret, (byte) 0);//package Header is assigned zero.

				bytesIndex = 0;
				convertIntToBytes(ret, bytesIndex, netDataPackage.mDataHeader.pkg_len);
				bytesIndex += 4;
				convertIntToBytes(ret, bytesIndex, netDataPackage.mDataHeader.proto_version);
				bytesIndex += 4;
				convertIntToBytes(ret, bytesIndex, netDataPackage.mDataHeader.seq_no);
				bytesIndex += 4;
				convertIntToBytes(ret, bytesIndex, netDataPackage.mDataHeader.Ip);
				bytesIndex += (4 + 16);//hash code is assigned zero.

				// The count is getStringSize plus 3, matching the three basic strings written
				// right after it.
				convertCharToBytes(ret, bytesIndex, (char) (netDataPackage.mCharArrayInfo.getStringSize() + 3));
				bytesIndex += 2;
				convertCharToBytes(ret, bytesIndex, (char) mGameName.getBytes("UTF-8").length);
				bytesIndex += 2;
				bytesIndex += writeStringToBytes(ret, bytesIndex, mGameName);
				
				convertCharToBytes(ret, bytesIndex, (char) mGameVersion.getBytes("UTF-8").length);
				bytesIndex += 2;
				bytesIndex += writeStringToBytes(ret, bytesIndex, mGameVersion);
				
				convertCharToBytes(ret, bytesIndex, (char) mChannelName.getBytes("UTF-8").length);
				bytesIndex += 2;
				bytesIndex += writeStringToBytes(ret, bytesIndex, mChannelName);
				// Eleven tables follow in a fixed order; the record loops below add
				// getVecStartIndex entries 0 to 10 in this same order, so both lists must change
				// together.
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("udid"));
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("user_id"));
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("device_type"));
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("carrier_name"));
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("firmware_version"));
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("language"));
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("region"));
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("OS_name"));
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("resolution_name"));
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("user_log_key"));
				bytesIndex += writeVectorToBytes(ret, bytesIndex, mDataPackage.mCharArrayInfo.mapInfoMap.get("user_log_value"));

				// The count written is of send records. It also equals the number of session
				// records, because every non-null element adds one of each.
				convertCharToBytes(ret, bytesIndex, (char) mDataPackage.mSendArrayInfo.sendInfoVec.size());
				bytesIndex += 2;
				Vector<MyInteger> startIndexVec = mDataPackage.mCharArrayInfo.getVecStartIndex();
				// Each session record takes 29 bytes, the figure getUnitRiseSize reports: thirteen
				// 2-byte values and three single bytes. Stored indexes count from the start of
				// their own table, and adding that table's start index makes them positions in the
				// whole string list.
				for (int sisVecIndex = 0; sisVecIndex < mDataPackage.mSessionArrayInfo.sessionInfoVec.size(); ++sisVecIndex) {
					SessionInfo curSessionInfo = mDataPackage.mSessionArrayInfo.sessionInfoVec.get(sisVecIndex);
					convertCharToBytes(ret, bytesIndex, curSessionInfo.session_id_index);
					bytesIndex += 2;
					convertCharToBytes(ret, bytesIndex, (char) (curSessionInfo.udid_index + startIndexVec.get(0).intValue()));
					bytesIndex += 2;
					convertCharToBytes(ret, bytesIndex, (char) (curSessionInfo.user_id_index + startIndexVec.get(1).intValue()));
					bytesIndex += 2;
					convertCharToBytes(ret, bytesIndex, (char) (curSessionInfo.device_type_index + startIndexVec.get(2).intValue()));
					bytesIndex += 2;
					convertCharToBytes(ret, bytesIndex, (char) (curSessionInfo.carrier_name_index + startIndexVec.get(3).intValue()));
					bytesIndex += 2;
					// The three slots that game_name_index, game_version_index and
					// channel_name_index hold in SessionInfo's field order get the constants 0, 1
					// and 2 instead of those fields.
					convertCharToBytes(ret, bytesIndex, (char) 0);
					bytesIndex += 2;

					convertCharToBytes(ret, bytesIndex, (char) 1);
					bytesIndex += 2;

					convertCharToBytes(ret, bytesIndex, (char) 2);
					bytesIndex += 2;

					convertCharToBytes(ret, bytesIndex, (char) (curSessionInfo.firmware_version_index + startIndexVec.get(4).intValue()));
					bytesIndex += 2;

					// Age, gender and, further on, jailbroken come from the static fields, not
					// from the session.
					ret[bytesIndex++] = mAge;
					ret[bytesIndex++] = mGender;

					convertCharToBytes(ret, bytesIndex, (char) (curSessionInfo.language_index + startIndexVec.get(5).intValue()));
					bytesIndex += 2;
					convertCharToBytes(ret, bytesIndex, (char) (curSessionInfo.region_index + startIndexVec.get(6).intValue()));
					bytesIndex += 2;
					ret[bytesIndex++] = mJailbroken;
					
					convertCharToBytes(ret, bytesIndex, (char) (curSessionInfo.OS_name_index + startIndexVec.get(7).intValue()));
					bytesIndex += 2;
					convertCharToBytes(ret, bytesIndex, (char) (curSessionInfo.resolution_name_index + startIndexVec.get(8).intValue()));
					bytesIndex += 2;
				}
				Log.i("any", "23");
				// Each send record takes 16 bytes plus 4 per parameter pair, matching
				// getRiseNFixedSize: msg_len and timestamp take 4 bytes each, followed by four
				// 2-byte fields and then the key and value indexes.
				for (int sinVecIndex = 0; sinVecIndex < mDataPackage.mSendArrayInfo.sendInfoVec.size(); ++sinVecIndex) {

					SendInfo curSendInfo = mDataPackage.mSendArrayInfo.sendInfoVec
							.get(sinVecIndex);

					convertIntToBytes(ret, bytesIndex, curSendInfo.msg_len);
					bytesIndex += 4;
					convertCharToBytes(ret, bytesIndex, curSendInfo.session_index);
					bytesIndex += 2;
					convertCharToBytes(ret, bytesIndex, curSendInfo.type);
					bytesIndex += 2;
					convertIntToBytes(ret, bytesIndex, curSendInfo.timestamp);
					bytesIndex += 4;
					convertCharToBytes(ret, bytesIndex, curSendInfo.msg_name_index);
					bytesIndex += 2;
					convertCharToBytes(ret, bytesIndex, curSendInfo.param_count);
					bytesIndex += 2;
					// param_count must not exceed the size of either index vector; addLogMessage
					// sets it to the number of pairs it stores.
					for (int pnVecIndex = 0; pnVecIndex < curSendInfo.param_count; ++pnVecIndex) {
						int user_log_key_index = curSendInfo.param_name_indexVec.get(
								pnVecIndex).intValue()
								+ startIndexVec.get(9).intValue();
						int user_log_value_index = curSendInfo.param_name_valueVec.get(
								pnVecIndex).intValue()
								+ startIndexVec.get(10).intValue();

						convertCharToBytes(ret, bytesIndex,
								(char) user_log_key_index);
						bytesIndex += 2;
						convertCharToBytes(ret, bytesIndex,
								(char) user_log_value_index);
						bytesIndex += 2;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a write past the end of ret, yields null instead of a
			// partly filled array.
			Log.e("exception", e.getMessage());
			ret = null;
		}

		return ret;
	}
	
	/**
	 * Looks curString up in strVec with == rather than equals. On a match it stores that position
	 * in returnValueIndex and returns 0. Otherwise it appends the string, stores the new last
	 * position, and returns 2 plus CharArrayInfo.getUTF8StringLength of it as the byte cost.
	 */
	private static long checkIfHasString(String curString,
			Vector<String> strVec, MyInteger returnValueIndex) {
		long ret = 0;
		for (int index = 0; index < strVec.size(); ++index) {
			String tempS = strVec.get(index);
			if (curString == tempS) {
				returnValueIndex.setValue(index);
				ret += ret;
				return ret;
			}
		}
		returnValueIndex.setValue(strVec.size());
		strVec.add(curString);
		ret = 2 + CharArrayInfo.getUTF8StringLength(curString);

		return ret;
	}
	
	/**
	 * Builds a SessionInfo whose fields are positions in the per-field string tables and adds it
	 * to mDataPackage. It returns the bytes the package grows by: the cost of any new strings plus
	 * the 29-byte record. A null element adds nothing and returns 0.
	 */
	private static int addOneSession(AttachData addElement, char curSessionID) {
		int ret = 0;
		
		// One holder is reused for every lookup, which works because each result is read before
		// the next call overwrites it.
		MyInteger indexValue = new MyInteger(0);
		if (addElement != null) {
			SessionInfo curSessionInfo = new SessionInfo();
			curSessionInfo.session_id_index = curSessionID;
			ret += checkIfHasString(addElement.udid, mDataPackage.mCharArrayInfo.mapInfoMap.get("udid"), indexValue);
			curSessionInfo.udid_index = (char) (indexValue.intValue());

			ret += checkIfHasString(addElement.user_id, mDataPackage.mCharArrayInfo.mapInfoMap.get("user_id"), indexValue);
			curSessionInfo.user_id_index = (char) (indexValue.intValue());

			ret += checkIfHasString(addElement.device_type, mDataPackage.mCharArrayInfo.mapInfoMap.get("device_type"), indexValue);
			curSessionInfo.device_type_index = (char) (indexValue.intValue());

			ret += checkIfHasString(addElement.carrier_name, mDataPackage.mCharArrayInfo.mapInfoMap.get("carrier_name"), indexValue);
			curSessionInfo.carrier_name_index = (char) (indexValue.intValue());

			ret += checkIfHasString(addElement.firmware_version, mDataPackage.mCharArrayInfo.mapInfoMap.get("firmware_version"), indexValue);
			curSessionInfo.firmware_version_index = (char) (indexValue.intValue());

			ret += checkIfHasString(addElement.language, mDataPackage.mCharArrayInfo.mapInfoMap.get("language"), indexValue);
			curSessionInfo.language_index = (char) (indexValue.intValue());

			ret += checkIfHasString(addElement.OS_name, mDataPackage.mCharArrayInfo.mapInfoMap.get("OS_name"), indexValue);
			curSessionInfo.OS_name_index = (char) (indexValue.intValue());

			ret += checkIfHasString(addElement.region, mDataPackage.mCharArrayInfo.mapInfoMap.get("region"), indexValue);
			curSessionInfo.region_index = (char) (indexValue.intValue());

			ret += checkIfHasString(addElement.resolution_name, mDataPackage.mCharArrayInfo.mapInfoMap.get("resolution_name"),
					indexValue);
			curSessionInfo.resolution_name_index = (char) (indexValue.intValue());

			ret += SessionInfo.getUnitRiseSize();

			mDataPackage.mSessionArrayInfo.sessionInfoVec.add(curSessionInfo);
		}

		return ret;
	}
	
	/**
	 * Builds one SendInfo from addElement.stringVec read as key, value, key, value, and so on;
	 * integer division drops an odd trailing string. Two pairs give a record of 16 + 8 = 24 bytes,
	 * plus the cost of any new strings. msg_len holds only the record size.
	 */
	private static int addLogMessage(AttachData addElement, int sessionID) {
		int ret = 0;
		if (addElement != null) {
			SendInfo curSendInfo = new SendInfo();
			curSendInfo.msg_name_index = 0;
			curSendInfo.param_count = (char) (addElement.stringVec.size() / 2);
			curSendInfo.session_index = (char) sessionID;
			curSendInfo.timestamp = 0;
			curSendInfo.type = 0;
			curSendInfo.param_name_indexVec = new Vector<MyInteger>();
			curSendInfo.param_name_valueVec = new Vector<MyInteger>();
			for (int index = 0; index < addElement.stringVec.size() / 2; ++index) {
				MyInteger indexValue1 = new MyInteger(0);
				MyInteger indexValue2 = new MyInteger(0);
				ret += checkIfHasString(addElement.stringVec.get(index * 2),
						mDataPackage.mCharArrayInfo.mapInfoMap.get("user_log_key"),
						indexValue1);
				curSendInfo.param_name_indexVec.add(indexValue1);
				ret += checkIfHasString(addElement.stringVec.get(index * 2 + 1),
						mDataPackage.mCharArrayInfo.mapInfoMap.get("user_log_value"),
						indexValue2);
				curSendInfo.param_name_valueVec.add(indexValue2);
			}

			ret += curSendInfo.getRiseNFixedSize();
			curSendInfo.msg_len = curSendInfo.getRiseNFixedSize();
			mDataPackage.mSendArrayInfo.sendInfoVec.add(curSendInfo);
		} else {
			ret = 0;
		}

		return ret;
	}
	
	//out_RtimeEleUseNum & out_NRtimeEleUseNum : actual use size from vector<AttachData>.
	static DataPackage getValidDataPackage(Vector<AttachData> runtimeVec,
			Vector<AttachData> noRuntimeVec, MyInteger out_RtimeEleUseNum,
			MyInteger out_NRtimeEleUseNum) {

		DataPackage dp = null;

		// The basic strings are checked first because they are written into every package.
		if ("".equals(mGameName) || "".equals(mGameVersion) || "".equals(mChannelName)) {
			return dp;
		}
		try {

			// The shared package is filled from the front of each vector, and the out parameters
			// report how many elements were taken from each. The element that pushes the size past
			// packageMaxSize is still included, and non-runtime elements are skipped once the
			// runtime loop reaches the limit. With a limit of 1024 and the total passing it at the
			// third runtime element, the outputs are 3 and 0.
			clear();

			int curSessionID = 0;
			// Adds 2 plus the UTF-8 length for each basic string, mirroring their length-prefixed
			// form in the stream.
			long curPackageSize = DataPackage.getFixedSize() ;
			curPackageSize += 2 + mGameName.getBytes("UTF-8").length;    //1st
			curPackageSize += 2 + mGameVersion.getBytes("UTF-8").length; //2nd
			curPackageSize += 2 + mChannelName.getBytes("UTF-8").length; //3rd
			boolean isUpMaxSize = false;

			int index = 0;
			int elementCount = 0;
			for (index = 0; index < runtimeVec.size(); ++index) {
				AttachData curElement = runtimeVec.get(index);
				curPackageSize += addOneSession(curElement, (char)curSessionID);
				curPackageSize += addLogMessage(curElement, curSessionID);
				// Session IDs keep counting across both vectors, so an element's session and send
				// record share one ID.
				curSessionID += 1;
				++elementCount;
				if (curPackageSize > packageMaxSize) {
					isUpMaxSize = true;
					break;
				}
			}
			out_RtimeEleUseNum.setValue(elementCount);
			elementCount = 0;
			if (!isUpMaxSize) {
				for (index = 0; index < noRuntimeVec.size(); ++index) {
					AttachData curElement = noRuntimeVec.get(index);
					
					curPackageSize += addOneSession(curElement, (char)curSessionID);
					curPackageSize += addLogMessage(curElement, curSessionID);
					
					curSessionID += 1;
					++elementCount;
					if (curPackageSize > packageMaxSize) {
						break;
					}
				}
			}
			out_NRtimeEleUseNum.setValue(elementCount);
			// getNetStreamBytes allocates exactly this many bytes, so the total here must cover
			// everything that method writes.
			mDataPackage.mDataHeader.pkg_len = (int)curPackageSize;
			mDataPackage.mDataHeader.pkg_hash = 0;
			mDataPackage.mDataHeader.proto_version = 0;
			mDataPackage.mDataHeader.Ip = 0;
			mDataPackage.mDataHeader.seq_no = 0;
			Log.i("data","size"+(out_RtimeEleUseNum.intValue() + out_NRtimeEleUseNum.intValue()));
			return mDataPackage;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dp;
	}

}
