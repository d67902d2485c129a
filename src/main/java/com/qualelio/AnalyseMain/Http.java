/*
 * Posts byte payloads to a server and tracks whether Wi-Fi is connected, pausing and waking
 * AnalyseManager's analyse thread to match. ListenNetState registers the shared receiver on an
 * activity, and release must later be called with the same activity. Each connectivity broadcast
 * runs checkNetWorkEnable, which sets isNetConnected and suspends the thread when Wi-Fi is down;
 * the receiver then resumes the thread when Wi-Fi is up. sendMessageToServer reports success only
 * when the response code equals sucCode.
 */
package com.qualelio.AnalyseMain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

class Http {

	/**
	 * The default of 0 matches no HTTP status, so setSucCode must be called before any send can
	 * succeed.
	 */
	private static int sucCode = 0;

	public static void setSucCode(int code) {
		sucCode = code;
	}

	public static boolean sendMessageToServer(byte[] msgBody, String server) {
		if (msgBody == null) {
			return false;
		}
		boolean ret = false;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(server);
			connection = (HttpURLConnection) url.openConnection();
			Log.e("suc", "4");
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.getOutputStream().write(msgBody);
			connection.getOutputStream().flush();
			connection.getOutputStream().close();
			int rsponceCode = connection.getResponseCode();
			String rsponceMsg = connection.getResponseMessage();
			// Any other status leaves ret false, as does any exception, including a 30-second
			// connect or read timeout. The connection is disconnected in every case.
			if (rsponceCode == sucCode) {
				Log.i("net", "suc");
				ret = true;
			}
		} catch (Exception e) {
			Log.e("net", String.valueOf(e.getMessage()));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return ret;
	}

	public static boolean isNetConnected = false;

	public static void ListenNetState(Activity activity) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		activity.registerReceiver(mNetworkStateReceiver, filter);
	}

	public static void release(Activity activity) {
		activity.unregisterReceiver(mNetworkStateReceiver);
	}

	public static void checkNetWorkEnable(Context mContext) {
		if (mContext != null) {
			boolean isWifiOK = false;
			ConnectivityManager manager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only Wi-Fi counts. With mobile data alone, or on a device without Wi-Fi, isNetConnected
			// stays false.
			NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
				Log.i("net", "net ok");
				isWifiOK = true;
			} else {
				// Runs on every broadcast that finds no Wi-Fi, so suspend may be called
				// repeatedly. AnalyseManager.instance must already exist.
				AnalyseManager.instance.mAnalyseThread.suspend();
			}
			isNetConnected = isWifiOK;
		}
	}

	static BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("net", "net change");
			checkNetWorkEnable(context);
			// checkNetWorkEnable suspends the thread when Wi-Fi is lost; once it is connected, the
			// thread is woken to send what is queued.
			if (isNetConnected) {
				AnalyseManager.instance.mAnalyseThread.resume();
			}
		}
	};
}
