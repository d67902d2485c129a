/*
 * Walks through the app once and prints what each step produced instead of asserting it. It covers
 * launch from the manifest's launcher intent, the UtilClass toast, dialog, spinner, wake lock and
 * AdMob calls, and the hardware serial. It then runs a Flurry session, sends a statistics session
 * to a local StatisticsServer, and presses the back key. It reuses the helpers of
 * MoleKartActivityTest and AnalyseManagerTest, so each UtilClass call is followed by idle() and
 * each statistics step by the same polling waits those tests use.
 */
package com.qualelio.molekart;

import static com.qualelio.molekart.MoleKartActivityTest.idle;
import static com.qualelio.molekart.MoleKartActivityTest.logs;
import static com.qualelio.molekart.MoleKartActivityTest.spinner;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.jalvatia.PBHardwareUtil;
import com.qualelio.AnalyseMain.AnalyseManager;
import com.qualelio.AnalyseMain.AnalyseManagerTest;
import com.qualelio.AnalyseMain.ReceivedPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import statserver.StatisticsServer;

/**
 * The app as Android starts it and as the game's Unity scripts call it, printing what each call
 * produced; the statistics go to the stand-in server on this machine over Wi-Fi. Run: mvn -B -q test -Dtest=MoleKartExample
 */
@RunWith(RobolectricTestRunner.class)
public class MoleKartExample {
    @Test
    public void run() throws Exception {
        // The package manager resolves the launcher activity from the manifest, and that same
        // intent then starts the activity, so the run follows the real entry point.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.qualelio.molekart");
        print("launcher intent starts " + launcher.getComponent().getClassName());
        MoleKartActivity activity = Robolectric.buildActivity(MoleKartActivity.class, launcher).setup().get();
        print("screen height " + activity.getResources().getDisplayMetrics().heightPixels + " px, spinner "
                + spinner(activity).getLayoutParams().height + " px, " + shown(spinner(activity).getVisibility() == View.VISIBLE));

        UtilClass util = new UtilClass(activity);
        util.showToast("Welcome to the race!");
        idle();
        print("showToast: toast says \"" + ShadowToast.getTextOfLatestToast() + "\"");
        util.showLoadingView(true);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("showLoadingView(true): dialog \""
                + shadowOf((android.app.ProgressDialog) dialog).getMessage() + "\" " + shown(dialog.isShowing()));
        util.showLoadingView(false);
        idle();
        print("showLoadingView(false): dialog " + shown(dialog.isShowing()));
        util.showLoadingProgress(true);
        idle();
        print("showLoadingProgress(true): spinner " + shown(spinner(activity).getVisibility() == View.VISIBLE));
        util.showLoadingProgress(false);
        idle();
        print("showLoadingProgress(false): spinner " + shown(spinner(activity).getVisibility() == View.VISIBLE));
        util.setScreenWake(true);
        print("setScreenWake(true): wake lock held " + ShadowPowerManager.getLatestWakeLock().isHeld());
        util.setScreenWake(false);
        print("setScreenWake(false): wake lock held " + ShadowPowerManager.getLatestWakeLock().isHeld());
        util.showAdmob(true);
        idle();
        print("showAdmob(true): AdMob is " + (activity.UseAdmob() ? "on" : "off") + ", ad calls " + logs("AdView"));

        // No serial is set in this run, so this prints whatever Build.SERIAL holds under
        // Robolectric.
        print("PBHardwareUtil.getSerial: " + new PBHardwareUtil().getSerial());

        FlurryClass flurry = new FlurryClass(activity);
        flurry.startSession();
        flurry.reportChannelAppRun("GooglePlay");
        flurry.reportBuyCharacter("Mole");
        flurry.reportBuyTrack("Desert");
        flurry.reportUnlockCharacter("Rabbit");
        flurry.reportUnlockTrack("Snow Hill");
        flurry.reportPlayOnlineGame();
        flurry.reportGetMedal("Desert", "Grand Prix", 1);
        flurry.stopSession();
        // Every line FlurryAgent wrote is printed, in call order.
        for (String event : logs("FlurryAgent")) {
            print("Flurry: " + event);
        }

        StatisticsServer server = new StatisticsServer(0);
        // The server's address and the device id have to be in place before the AnalyseManager is
        // built.
        System.setProperty("analyse.server", server.url());
        AnalyseManagerTest.giveDeviceId(activity);
        AnalyseManager analyse = new AnalyseManager(activity);
        analyse.startSession("MoleKart", "1.0", "GooglePlay");
        // Pairs added before a logEvent go with that event: track and rank with race_end, coins
        // with buy.
        analyse.addLogEventData("track", "Desert");
        analyse.addLogEventData("rank", "1");
        analyse.logEvent("race_end", "TRUE");
        analyse.addLogEventData("coins", "30");
        analyse.logEvent("buy", "FALSE");
        AnalyseManagerTest.wifiUp(activity);
        // Waits for a first body, then for the statistics thread to settle, so nothing is still
        // queued when endSession is called.
        AnalyseManagerTest.await(() -> !server.bodies.isEmpty());
        AnalyseManagerTest.awaitIdle(analyse);
        analyse.endSession();
        for (byte[] body : server.bodies) {
            // ReceivedPackage throws if a body has bytes past its records, so a layout mismatch
            // stops the run here.
            print("statistics server got " + new ReceivedPackage(body));
        }
        server.stop();

        // The back key comes last because it finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        print("back key: Unity got " + logs("Unity") + ", activity finishing " + activity.isFinishing());
    }

    private static String shown(boolean shown) {
        return shown ? "shown" : "hidden";
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
