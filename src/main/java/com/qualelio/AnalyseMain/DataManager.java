/*
 * Holds log records in three queues. writeTempAttachData builds a record from the caller's map and
 * device details into a temporary queue. writeAttachData places records in the realtime or
 * non-realtime buffer, or in the data file when memory is full. writeLeftDataToFile drains every
 * queue to the file.
 */
package com.qualelio.AnalyseMain;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

class DataManager {
	/**
	 * 50 * 1024 = 51200, compared against the summed getLength of both send buffers.
	 */
	private final long					mMaxInnerBufferByteSize	= 50 * 1024;			// 内存缓存的数据大小

	Vector<AttachData>				mRunTimeDataVec = new Vector<AttachData>();		// 实时发送数据
	Vector<AttachData>				mNoRunTimeDataVec = new Vector<AttachData>();		// 非实时发送数据
	Vector<AttachData> mTempDataVec			= new Vector<AttachData>();			// 临时数据，在Log一个事件发送的时候从用户那拷过来

	FileOperator		mFileOperator	= new FileOperator();				// 文件操作对象

	DataManager()
	{	
	}
	/**
	 * 是否是内存已经写满了，超过了50kb的数据
	 * 
	 * @return
	 */
	boolean isMemoryUseUp()
	{
		final boolean result = true;
		long sum = 0;
		for ( int index = 0; index < mRunTimeDataVec.size(); index++ )
		{
			AttachData data = mRunTimeDataVec.get( index );
			sum += data.getLength();
			if ( sum > mMaxInnerBufferByteSize )
			{
				return result;
			}
		}
		for ( int index = 0; index < mNoRunTimeDataVec.size(); index++ )
		{
			AttachData data = mNoRunTimeDataVec.get( index );
			sum += data.getLength();
			if ( sum > mMaxInnerBufferByteSize )
			{
				return result;
			}
		}
		return false;
	}

	/**
	 * 写文件是否成功
	 * 
	 * @param data
	 * @return
	 */
	private boolean writeDataToFile(AttachData data)
	{
		return mFileOperator.writeDataToFile( data );
	}

	/**
	 * 是否所有数据都已经发送成功了
	 * 
	 * @return
	 */
	public boolean isDataSendOver()
	{
		return ( mRunTimeDataVec.size() == 0 && mNoRunTimeDataVec.size() == 0 );
	}

	/**
	 * 用户来写数据
	 * 
	 * @param map_parameters
	 * @param isRuntime
	 * @return
	 */
	public boolean writeTempAttachData(HashMap<String, String> map_parameters,boolean isRuntime)
	{
		// Records are refused only when more than 100 are already queued, so the queue can reach
		// 101.
		if ( mTempDataVec.size() > 100 )
		{
			Log.i("data","tempData usedup");
			return false;
		}
		AttachData data = new AttachData();
		// Reaches the activity through AnalyseManager.instance, so a manager must already exist.
		if( data == null || AnalyseManager.instance.activity == null ) // 申请对象失败
		{
			return false;
		}

		if ( isRuntime )
		{
			data.isRealtime = 1;
		}
		else
		{
			data.isRealtime = 0;
		}

		data.isUsedOver = 0;
		data.ip = 0;
		data.udid = DeviceInfo.getDeviceID(AnalyseManager.instance.activity);
		data.user_id = "0001";
		data.device_type = Build.DEVICE;
		String NetStringTmp = "";
		// carrier_name gets the active network's type name, and only while Http reports a
		// connection; otherwise it stays empty.
		if(Http.isNetConnected)
		{
			NetWorkInfo netWorkInfo = DeviceInfo.GetCurrentNetworkMode(AnalyseManager.instance.activity);
			NetStringTmp = netWorkInfo.netWorkTypeString;
		}
		data.carrier_name = NetStringTmp;
		data.firmware_version = Build.VERSION.RELEASE;
		data.language = DeviceInfo.getDeviceLanguage(AnalyseManager.instance.activity);
		data.region = DeviceInfo.getDeviceRegion(AnalyseManager.instance.activity);
		data.jailbroken = 0;
		
		data.OS_name = DeviceInfo.getOSProperty("os.name");
		data.resolution_name = DeviceInfo.getDeviceDisplayMetrics(AnalyseManager.instance.activity);
		// type is 1 for "user" builds and 0 for every other build type.
		if("user".equals(Build.TYPE))
		{
			data.type = 1;
		}
		else
		{
			data.type = 0;
		}
		data.timestamp = 0;
		// Each key is followed by its value, but pairs come in HashMap order, not insertion order.
		for(Iterator<String> iter=map_parameters.keySet().iterator();iter.hasNext();)
		{
			String key = iter.next();
			String val = map_parameters.get(key);
			data.stringVec.add( key );
			data.stringVec.add( val );
		}
		mTempDataVec.add( data );
		return true;
	}


	/**
	 * 将外部数据写入
	 * 
	 * @param data
	 * @return
	 */
	public boolean writeAttachData(AttachData data)
	{
		if ( data == null )
		{
			return false;
		}

		// A realtime record when memory is full evicts the newest non-realtime record to the file
		// and stays in memory; with no non-realtime record to evict, the realtime record itself
		// goes to the file. The file write's result is ignored and true is returned.
		if ( data.isRealtime == 1 ) // 实时发送
		{
			if (isMemoryUseUp())		// 已经装满，则将非实时数据写入文件后方存实时数据
			{
				if ( mNoRunTimeDataVec.size() > 0 )
				{
					AttachData removeData = mNoRunTimeDataVec.get( mNoRunTimeDataVec.size() - 1 );
					mNoRunTimeDataVec.remove( mNoRunTimeDataVec.size() - 1 );
					writeDataToFile( removeData );
					mRunTimeDataVec.add( data );
					Log.i("data","add 1");
				}
				else
				{
					writeDataToFile( data );
					Log.i("data","add 2");
				}
			}
			else
			{
				mRunTimeDataVec.add( data );
				Log.i("data","add 3");
			}
		}
		else
		{
			if ( isMemoryUseUp() )	// 已经装满，则直接写到文件
			{
				writeDataToFile( data );
				Log.i("data","add 4");
			}
			else
			{
				mNoRunTimeDataVec.add( data );
				Log.i("data","add 5");
			}
		}
		return true;
	}

	/**
	 * 退出时把数据写入文件
	 */
	public void writeLeftDataToFile()
	{
		while( mTempDataVec.size() > 0 )
		{
			AttachData data = mTempDataVec.get( 0 );
			mTempDataVec.remove(0);
			writeDataToFile( data );
		}
		while ( mRunTimeDataVec.size() > 0 )
		{
			AttachData data = mRunTimeDataVec.get( 0 );
			mRunTimeDataVec.remove(0);
			writeDataToFile( data );
		}
		while ( mNoRunTimeDataVec.size() > 0 )
		{
			AttachData data = mNoRunTimeDataVec.get( 0 );
			mNoRunTimeDataVec.remove(0);
			writeDataToFile( data );
		}
	}
}
