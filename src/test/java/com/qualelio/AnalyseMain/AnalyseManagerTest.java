/*
 * Drives AnalyseManager end to end under Robolectric. Each test starts a StatisticsServer and
 * passes its URL through the analyse.server property before a manager exists. It then logs events
 * as addLogEventData pairs followed by logEvent, and reports Wi-Fi by broadcast so that sending
 * can begin; ReceivedPackage decodes what arrived. Recording and sending run on the manager's own
 * thread, so each step ends in awaitIdle or await, and the checks on the manager's vectors read a
 * settled state.
 */
package com.qualelio.AnalyseMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import statserver.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyseManagerTest {
    private Activity activity;
    private StatisticsServer server;
    private AnalyseManager manager;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        giveDeviceId(activity);
        server = new StatisticsServer(0);
        System.setProperty("analyse.server", server.url());
        // The connected flag is static, so it is reset here and a test never starts with the
        // previous test's Wi-Fi state.
        Http.isNetConnected = false;
    }

    @After
    public void tearDown() throws Exception {
        // A session left running is ended so its thread does not outlive the test and the server
        // it talks to; a thread already stopped is left alone.
        if (manager.mAnalyseThread.isRunning()) {
            end();
        }
        server.stop();
    }

    /** The id that a real phone gives; Robolectric has none until it is set. */
    public static void giveDeviceId(Activity activity) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
    }

    /** Reports Wi-Fi as connected the way Android does. */
    public static void wifiUp(Activity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo.getTypeName returns mTypeName, which newInstance takes no argument for, so
        // it is written directly and a check of the type by name sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for at most 20 s; a condition already true returns at once, and one
        // that never becomes true fails with timed out.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until the statistics thread has taken every event and waits for more. */
    public static void awaitIdle(final AnalyseManager manager) throws Exception {
        // Both parts are needed: an empty queue alone can still mean the thread is busy with the
        // last event it took, and WAITING alone can come before an event just queued has been
        // taken.
        await(() -> manager.mDataMgr.mTempDataVec.isEmpty()
                && manager.mAnalyseThread.mThread.getState() == Thread.State.WAITING);
    }

    private void start() throws Exception {
        manager = new AnalyseManager(activity);
        manager.startSession("MoleKart", "1.0", "GooglePlay");
        awaitIdle(manager);
    }

    private void log(String name, String realtime, String... keysAndValues) throws Exception {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments run as key, value pairs added before logEvent, so they attach to that
            // event; an odd count throws ArrayIndexOutOfBoundsException on the last key.
            manager.addLogEventData(keysAndValues[i], keysAndValues[i + 1]);
        }
        manager.logEvent(name, realtime);
        awaitIdle(manager);
    }

    private ReceivedPackage received(int index) throws Exception {
        await(() -> server.bodies.size() > index);
        return new ReceivedPackage(server.bodies.get(index));
    }

    private void end() throws Exception {
        manager.endSession();
        manager.mAnalyseThread.mThread.join(20000);
        assertFalse(manager.mAnalyseThread.mThread.isAlive());
    }

    private File recordFile() {
        return new File(activity.getFilesDir(), "runtimer_dat.dat");
    }

    @Test
    public void eventsReachTheServerInOnePackageRealTimeFirst() throws Exception {
        start();
        log("buy", "FALSE", "coins", "30");
        log("race_end", "TRUE", "track", "Desert", "rank", "1");
        wifiUp(activity);
        ReceivedPackage p = received(0);
        // Waiting again after the first body gives a second package time to arrive, so the count
        // of one and isDataSendOver describe the finished send.
        awaitIdle(manager);
        assertEquals(1, server.bodies.size());
        assertTrue(manager.mDataMgr.isDataSendOver());

        assertEquals(p.length, p.pkgLen);
        assertEquals(2, p.messages.size());
        // Session, track and rank: the real-time event comes first with session 0 though it was
        // logged second, and the non-real-time one follows with session 1.
        assertEquals(3, p.messages.get(0).size());
        assertEquals("0", p.messages.get(0).get("session"));
        assertEquals("Desert", p.messages.get(0).get("track"));
        assertEquals("1", p.messages.get(0).get("rank"));
        assertEquals("{session=1, coins=30}", p.messages.get(1).toString());
        for (int i = 0; i < 2; i++) {
            java.util.Map<String, String> session = p.sessions.get(i);
            assertEquals("" + i, session.get("session_id"));
            assertEquals("358240051111110", session.get("udid"));
            assertEquals("0001", session.get("user_id"));
            assertEquals(Build.DEVICE, session.get("device_type"));
            assertEquals("", session.get("carrier_name"));
            assertEquals("MoleKart", session.get("game_name"));
            assertEquals("1.0", session.get("game_version"));
            assertEquals("GooglePlay", session.get("channel_name"));
            assertEquals(Build.VERSION.RELEASE, session.get("firmware_version"));
            assertEquals("en", session.get("language"));
            assertEquals("US", session.get("region"));
            assertEquals(System.getProperty("os.name"), session.get("OS_name"));
            assertEquals(DeviceInfo.getDeviceDisplayMetrics(activity), session.get("resolution_name"));
        }
    }

    @Test
    public void offlineRecordsAreKeptInTheFileAndSentOnceByTheNextSession() throws Exception {
        start();
        // A device without Wi-Fi hears a connectivity change and stays offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Http.isNetConnected);
        log("buy", "FALSE", "coins", "30");
        log("race_end", "TRUE", "rank", "2");
        assertEquals(0, server.bodies.size());
        // Ending the session while offline is expected to leave no pending data and to have
        // written both records to the record file.
        end();
        assertTrue(manager.mDataMgr.isDataSendOver());
        assertTrue(recordFile().length() > 0);

        // A new manager on the same activity reads the file, and the test expects both kept
        // records in one package, real-time first, without any new event being logged.
        start();
        wifiUp(activity);
        ReceivedPackage p = received(0);
        assertEquals("[{session=0, rank=2}, {session=1, coins=30}]", p.messages.toString());
        log("unlock", "TRUE", "track", "Snow");
        assertEquals("[{session=0, track=Snow}]", received(1).messages.toString());
        assertEquals(2, server.bodies.size());
    }

    @Test
    public void aSendNotAnsweredWith200KeepsTheRecordsForTheNextPass() throws Exception {
        System.setProperty("analyse.server", server.url().replace("devuser", "missing"));
        ShadowLog.clear();
        start();
        log("race_end", "TRUE", "rank", "3");
        wifiUp(activity);
        // Waits for at least two lines under the suc tag, then expects the one real-time record
        // still held in memory.
        await(() -> ShadowLog.getLogsForTag("suc").size() >= 2);
        assertEquals(1, manager.mDataMgr.mRunTimeDataVec.size());
        // A check that finds Wi-Fi connected leaves the thread sending.
        Http.checkNetWorkEnable(activity);
        System.setProperty("analyse.server", server.url());
        assertEquals("[{session=0, rank=3}]", received(0).messages.toString());
    }

    @Test
    public void emptyEventNameAndEventBeforeStartSessionRecordNothing() throws Exception {
        manager = new AnalyseManager(activity);
        manager.logEvent("race_end", "TRUE");
        assertTrue(manager.mDataMgr.mTempDataVec.isEmpty());
        start();
        log("", "TRUE", "rank", "1");
        assertTrue(manager.mDataMgr.isDataSendOver());
        // An event without a flag is not recorded, and the next one still is.
        log("race_end", null, "rank", "1");
        // The test expects the semaphore back at one permit after the event without a flag is
        // skipped.
        assertEquals(1, manager.mSemp.availablePermits());
        log("race_end", "FALSE", "rank", "2");
        assertEquals(1, manager.mDataMgr.mNoRunTimeDataVec.size());
    }

    @Test
    public void pastTheMemoryCapRecordsGoToTheFile() throws Exception {
        start();
        for (char c = 'a'; c <= 'd'; c++) {
            // Each value is 10000 copies of one letter, a to d, so each record is large; only
            // three are expected to stay in memory.
            log("buy", "FALSE", "k", new String(new char[10000]).replace('\0', c));
        }
        assertEquals(3, manager.mDataMgr.mNoRunTimeDataVec.size());
        log("race_end", "TRUE", "rank", "1");
        // Adding a real-time record is expected to push one more non-real-time record out, leaving
        // a and b; index 1 of stringVec is the value after the key.
        assertEquals(1, manager.mDataMgr.mRunTimeDataVec.size());
        assertEquals(2, manager.mDataMgr.mNoRunTimeDataVec.size());
        assertEquals('b', manager.mDataMgr.mNoRunTimeDataVec.get(1).stringVec.get(1).charAt(0));

        FileOperator file = manager.mDataMgr.mFileOperator;
        AttachData data = null;
        // Records come back in the order written: d, moved to the file when the fourth arrived,
        // then c, moved when the real-time record came.
        for (char c : new char[] {'d', 'c'}) {
            data = new AttachData();
            assertTrue(file.readDataFromFile(data));
            assertEquals(c, data.stringVec.get(1).charAt(0));
        }
        assertFalse(file.readDataFromFile(new AttachData()));
        // A record cut short is not read.
        assertTrue(file.writeDataToFile(data));
        // Dropping the last byte of the record just written leaves it incomplete, and the read is
        // expected to fail.
        file.raf.setLength(file.raf.length() - 1);
        assertFalse(file.readDataFromFile(new AttachData()));
    }
}
