/*
 * Keeps eleven named vectors of strings for one outgoing packet. It computes where each vector
 * begins in a flattened string list, the total UTF-8 byte length and the string count, and can
 * empty the vectors between packets.
 */
package com.qualelio.AnalyseMain;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

//需要发送的数据

class CharArrayInfo {
	/**
	 * The constructor puts all eleven keys in; every method looks them up by name, so a missing
	 * key would return null and fail.
	 */
	Map<String, Vector<String>> mapInfoMap = new HashMap<String, Vector<String>>();

	CharArrayInfo()
	{
		mapInfoMap.put( "udid", new Vector<String>() );
		mapInfoMap.put( "user_id", new Vector<String>() );
		mapInfoMap.put( "device_type", new Vector<String>() );
		mapInfoMap.put( "carrier_name", new Vector<String>() );
		mapInfoMap.put( "firmware_version", new Vector<String>() );
		mapInfoMap.put( "language", new Vector<String>() );
		mapInfoMap.put( "region", new Vector<String>() );
		mapInfoMap.put( "OS_name", new Vector<String>() );
		mapInfoMap.put( "resolution_name", new Vector<String>() );
		mapInfoMap.put( "user_log_key", new Vector<String>() );
		mapInfoMap.put( "user_log_value", new Vector<String>() );
	}

	/**
	 * Returns eleven cumulative offsets, starting after three session slots, each marking where a
	 * vector begins. Example: udid 2 strings, user_id 1, user_log_key 3, others empty gives 3, 5,
	 * 6, 6, 6, 6, 6, 6, 6, 6, 9. The last offset is where user_log_value begins.
	 */
	Vector<MyInteger> getVecStartIndex() // 获取当前我接送的字符串数组的起始坐标
	{
		Vector<MyInteger> startIndexVec = new Vector<MyInteger>();

		if ( startIndexVec == null )
		{
			return null;
		}

		final int sessionInfoSize = 3;
		int curIndex = 0;

		curIndex += sessionInfoSize;

		startIndexVec.add( (new MyInteger( curIndex )) );

		int udidArrayLenSize = mapInfoMap.get( "udid" ).size();
		curIndex += udidArrayLenSize;
		startIndexVec.add( (new MyInteger( curIndex )) );

		int user_idArrayLenSize = mapInfoMap.get( "user_id" ).size();
		curIndex += user_idArrayLenSize;
		startIndexVec.add( (new MyInteger( curIndex )) );

		int device_typeArrayLenSize = mapInfoMap.get( "device_type" ).size();
		curIndex += device_typeArrayLenSize;
		startIndexVec.add( (new MyInteger( curIndex )) );

		int carrier_nameArrayLenSize = mapInfoMap.get( "carrier_name" ).size();
		curIndex += carrier_nameArrayLenSize;
		startIndexVec.add( (new MyInteger( curIndex )) );

		int firmware_versionArrayLenSize = mapInfoMap.get( "firmware_version" ).size();
		curIndex += firmware_versionArrayLenSize;
		startIndexVec.add( (new MyInteger( curIndex )) );

		int languageArrayLenSize = mapInfoMap.get( "language" ).size();
		curIndex += languageArrayLenSize;
		startIndexVec.add( (new MyInteger( curIndex )) );

		int regionArrayLenSize = mapInfoMap.get( "region" ).size();
		curIndex += regionArrayLenSize;
		startIndexVec.add( (new MyInteger( curIndex )) );

		int OS_nameArrayLenSize = mapInfoMap.get( "OS_name" ).size();
		curIndex += OS_nameArrayLenSize;
		startIndexVec.add( (new MyInteger( curIndex )) );

		int resolution_nameArrayLenSize = mapInfoMap.get( "resolution_name" ).size();
		curIndex += resolution_nameArrayLenSize;
		startIndexVec.add( (new MyInteger( curIndex )) );

		// user_log_value's own size is never added, because no vector follows it.
		int user_log_keyArrayLenSize = mapInfoMap.get( "user_log_key" ).size();
		curIndex += user_log_keyArrayLenSize;
		startIndexVec.add( (new MyInteger( curIndex )) );

		return startIndexVec;
	}
	/**
	 * Sums over every key, so HashMap iteration order does not change the result.
	 */
	long getUTF8StringSumLength() // 统计字符串数组中的字符串总长度
	{
		long sum = 0;
		
		for ( String keyIter : mapInfoMap.keySet() )
		{
			Vector<String> infoVecIter = mapInfoMap.get( keyIter );

			for( int index = 0; index < infoVecIter.size(); index++ )
			{
				String infoIter = infoVecIter.get(index);
				sum += getUTF8StringLength( infoIter );
			}
		}
		return sum; 
	}

	/**
	 * Returns -1 only if UTF-8 is unsupported; Java platforms are required to support it.
	 */
	static long getUTF8StringLength(String name) // 获取字符串的UTF8的字节长度
	{
		long l = 0;
		try
		{
			l = name.getBytes( "UTF-8" ).length;
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
			return -1;
		}
		return l;
	}

	static int getFixedSize()
	{
		return 2;
	}

	/**
	 * Counts strings, not bytes, across all eleven vectors.
	 */
	int getStringSize()
	{
		int nCount = 0;
		for ( String keyIter : mapInfoMap.keySet() )
		{
			Vector<String> infoVecIter = mapInfoMap.get( keyIter );
			nCount += infoVecIter.size();
		}
		return nCount;
	}
	
	
	/**
	 * Empties the vectors but keeps all eleven keys, so lookups still work after clearing.
	 */
	void clear() // 清空m字符串数组
	{
		for ( String keyIter : mapInfoMap.keySet() )
		{
			Vector<String> infoVecIter = mapInfoMap.get( keyIter );
			infoVecIter.clear();
		}
	}
}
