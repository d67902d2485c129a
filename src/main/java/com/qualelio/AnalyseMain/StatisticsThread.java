/*
 * Runs one background loop that moves queued data to disk, loads stored data and sends it to the
 * server in size-limited packages. Each pass rewrites the file and drains mTempDataVec under the
 * mSemp permit. If the network is up and data remains, it then builds and posts a package. On
 * success it removes from the front of the runtime and non-runtime vectors exactly the elements
 * the package used. mThread must be set before start.
 */
package com.qualelio.AnalyseMain;

import android.util.Log;

import java.net.HttpURLConnection;

class StatisticsThread implements Runnable {
	// Volatile, because suspend, resume and stop read them outside the lock from other threads.
	private volatile boolean mIsRunning = false;
	private volatile boolean mIsWaiting = false;

	public Thread mThread = null;

	/**
	 * The flag is set before the thread starts, so the first pass does not take the exit branch.
	 */
	public void start() {
		mIsRunning = true;
		mThread.start();
	}

	/**
	 * Does not block the caller; the loop sees the flag at the top of its next pass and waits
	 * there.
	 */
	public void suspend() {
		if (!mIsWaiting) {
			synchronized (this) {
				mIsWaiting = true;
			}
		}
	}

	public void resume() {
		if (mIsWaiting) {
			synchronized (this) {
				mIsWaiting = false;
				this.notifyAll();
			}
		}
	}

	public void stop() {
		if (mIsRunning) {
			synchronized (this) {
				mIsRunning = false;
				// Wakes a waiting thread, so that it writes what is left to the file and ends.
				this.notifyAll();
			}
		}
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	@Override
	public void run() {
		while (true) {
            try{
			// wait must be called while holding this monitor, and resume and stop notify under the
			// same lock. After wait returns, the rest of the pass still runs before the flags are
			// checked again.
			synchronized (this) {
				if (!mIsRunning) {
					AnalyseManager.instance.mDataMgr.writeLeftDataToFile();
					break;
				}
				if (mIsWaiting) {
					this.wait();
				}
			}
			AnalyseManager.instance.mDataMgr.mFileOperator.reWriteToFile();
			

			// True while this thread holds the permit, so that the catch gives back only a permit
			// that was taken.
			boolean held = false;
			try {
				// Takes one element per permit and releases the permit before writeAttachData, so
				// other threads can add elements while the write runs.
				while (true) {
					AnalyseManager.instance.mSemp.acquire();
					held = true;
					int vecSize = AnalyseManager.instance.mDataMgr.mTempDataVec
							.size();
					if (vecSize == 0) {
						break;
					}

					AttachData tempData = AnalyseManager.instance.mDataMgr.mTempDataVec
							.get(0);
					AnalyseManager.instance.mDataMgr.mTempDataVec.remove(0);
					AnalyseManager.instance.mSemp.release();
					held = false;

					AnalyseManager.instance.mDataMgr.writeAttachData(tempData);
				}
				// Gives back the permit still held after the empty-queue break.
				AnalyseManager.instance.mSemp.release();
			} catch (Exception e) {
				if (held) {
					AnalyseManager.instance.mSemp.release();
				}
			}

			// Without a connection the thread suspends itself and waits at its next pass until
			// resume or stop is called.
			if (Http.isNetConnected == false) {
				suspend();
				continue;
			}

			AnalyseManager.instance.getValidDataFromDiskFile(true);
			AnalyseManager.instance.getValidDataFromDiskFile(false);

			if (AnalyseManager.instance.mDataMgr.isDataSendOver() == true) {
				suspend();
				continue;
			}
			// Caps every package at 1024 bytes, overriding the value set by init.
			NetPackageManager.setPackMaxSize(1024);
			MyInteger out_RtimeEleUseNum = new MyInteger(0);
			MyInteger out_NRtimeEleUseNum = new MyInteger(0);
			DataPackage dp = NetPackageManager
					.getValidDataPackage(
							AnalyseManager.instance.mDataMgr.mRunTimeDataVec,
							AnalyseManager.instance.mDataMgr.mNoRunTimeDataVec,
							out_RtimeEleUseNum, out_NRtimeEleUseNum);
			byte[] b = NetPackageManager.getNetStreamBytes(dp);
			Http.setSucCode(HttpURLConnection.HTTP_OK);
			boolean sendSuccess = Http.sendMessageToServer(b, System.getProperty("analyse.server", "http://10.1.1.163/devuser/t/d.php"));
			if(sendSuccess){
				Log.i("net", "send suc");
				// The removal counts come from getValidDataPackage's out parameters. If sending
				// fails, nothing is removed, so the same elements are packaged again on a later
				// pass.
				while(out_RtimeEleUseNum.intValue() > 0){
					AnalyseManager.instance.mDataMgr.mRunTimeDataVec.remove(0);
					out_RtimeEleUseNum.deleteValue(1);
				}
				while(out_NRtimeEleUseNum.intValue() > 0){
					AnalyseManager.instance.mDataMgr.mNoRunTimeDataVec.remove(0);
					out_NRtimeEleUseNum.deleteValue(1);
				}
			}
            }catch(Exception e){}
		}
	}
}
