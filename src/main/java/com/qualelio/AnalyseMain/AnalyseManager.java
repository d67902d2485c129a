/*
 * Turns caller key/value pairs into queued log records and runs a statistics worker between
 * startSession and endSession. Constructing it publishes it as the shared static instance that
 * DataManager reads. logEvent converts the pending map into one record under a one-permit
 * semaphore. getValidDataFromDiskFile refills the in-memory send buffers from the data file.
 */
package com.qualelio.AnalyseMain;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class AnalyseManager {
    /**
     * Holds the most recently constructed manager; DataManager dereferences it, so a manager must
     * be built before records are written.
     */
    public static AnalyseManager instance = null;

    /**
     * With a single permit it works as a lock around converting and clearing the shared parameter
     * map.
     */
    public final Semaphore		mSemp				= new Semaphore( 1 );
    StatisticsThread			mAnalyseThread		= null;
    DataManager					mDataMgr			= new DataManager();

    Activity activity = null;
    HashMap<String, String> map_parameters = new HashMap<String,String>();
    String mAppPathString = "";

    public AnalyseManager(Activity act){
        activity = act;
        this.mAnalyseThread = new StatisticsThread();
        if ( this.mAnalyseThread != null )
        {
            this.mAnalyseThread.mThread = new Thread( this.mAnalyseThread, "Statistics Thread" );
        }
        instance = this;
        mAppPathString = activity.getApplicationContext().getFilesDir().getAbsolutePath();
        mDataMgr.mFileOperator.init();
    }

	/**
	 * 开始一次用户session记录
	 * 
	 * @param game_name
	 *            ： 游戏标识
	 * @param game_version
	 *            ： 游戏版本
	 * @param channel_name
	 *            ： 渠道标识
	 */
    public void startSession(String game_name,String game_version,String channel_name){
        NetPackageManager.setBasicInfo(game_name, game_version, channel_name);
        if(this.mAnalyseThread != null){
            Http.ListenNetState(activity);
            mAnalyseThread.start();
        }
    }

    /**
     * 结束一次session记录，结束线程
     */
    public void endSession(){
        if ( this.mAnalyseThread != null )
        {
            Http.release(activity);
            mAnalyseThread.stop();
        }
    }
    /**
     * 用户追加参数，一次追加一条
     * @param key
     * @param value
     */
    public void addLogEventData(String key,String value){
        map_parameters.put(key, value);
    }
    /**
     * 用户给定一次事件发送标识，一次发送K-V列表中所有数据，发完清空数据准备下次发送
     * @param event_name 用户追加的事件ID（标识）
     * @param is_realtime 日志是否做实时发送，取值“TRUE” 、"FALSE"
     */
    public void logEvent(String event_name,String is_realtime){
        // The event is skipped unless a manager exists, the worker reports running and event_name
        // is non-empty; event_name is only checked, never stored, and a skipped event leaves the
        // pending pairs in the map.
        if ( instance != null && mAnalyseThread != null && mSemp != null && !"".equals(event_name) && mAnalyseThread.isRunning() )
        {

            mSemp.acquireUninterruptibly();
            try
            {
                // Only the exact string "TRUE" selects realtime; a null is_realtime throws here
                // and is logged by the catch.
                if (is_realtime.equals("TRUE")) // 用户给的是实时数据
                {
                    Log.i("logEvent","true");
                    mDataMgr.writeTempAttachData( map_parameters,true );
                }
                else
                {
                    Log.i("logEvent","false");
                    mDataMgr.writeTempAttachData( map_parameters,false );
                }
                mAnalyseThread.resume();
            }
            catch ( Exception e )
            {
                Log.e("logEvent", "event not recorded", e);
            }
            finally
            {
                // The pending parameters have been copied into the record, or the record failed, so
                // clearing them here makes the next event start from an empty set. The permit is
                // given back on every path.
                map_parameters.clear();
                mSemp.release();
            }
        }
    }
    /**
     * Walks the file from offset 0, copying unused records whose realtime flag matches
     * bRuntimeData into the matching buffer. Returns false for an empty file or a read error,
     * otherwise true.
     */
    public boolean getValidDataFromDiskFile(boolean bRuntimeData)
	{
		boolean result = false;
		long curPos = 0;
		if ( mDataMgr.mFileOperator.fileSize != 0 )
		{

			try
			{
				// The limit is tested before each record, so the last one read can push the
				// buffers past it.
				while ( !mDataMgr.isMemoryUseUp() )
				{

					// Each record begins with a used flag byte, a realtime flag byte and a long
					// holding the record's full length.
					mDataMgr.mFileOperator.raf.seek( curPos );
					byte isUsedOver = mDataMgr.mFileOperator.raf.readByte();
					byte isRealtime = mDataMgr.mFileOperator.raf.readByte();
					long sumLength = mDataMgr.mFileOperator.raf.readLong();

					if ( isUsedOver == 0 ) // 数据没有被使用过
					{
						if ( bRuntimeData ) // 现在需要读的是实时发送的数据
						{
							if ( isRealtime == 1 )
							{
								AttachData data = new AttachData();
								if ( mDataMgr.mFileOperator.readData( data, curPos ) )
									mDataMgr.mRunTimeDataVec.add( data ); // 将取到的实时数据插入实时数据容器
								Log.i("data","read realData");
							}
						}
						else
						// 现在需要读的是非实时需要数据
						{
							if ( isRealtime == 0 )
							{
								AttachData data = new AttachData();
								if ( mDataMgr.mFileOperator.readData( data, curPos ) )
									mDataMgr.mNoRunTimeDataVec.add( data ); // 将获取到的数据插入非实时数据容器
								Log.i("data","read NRealData");
							}
						}
					}
					// Example: fileSize 300 with records of 120, 120 and 60 gives curPos 120, 240,
					// then 300, which meets 299 and ends the scan.
					curPos += sumLength;
					if ( curPos >= (mDataMgr.mFileOperator.fileSize - 1) ) // 读完数据文件
					{
						return true;
					}
				}
				Log.i("data","used up");
				return true;
			}
			catch ( Exception e )// 读取错误
			{
				return false;
			}
		}
		return result;
	}
}
