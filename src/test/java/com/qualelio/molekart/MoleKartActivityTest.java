/*
 * Runs MoleKartActivity under Robolectric and checks its launch layout, the back key, the
 * UtilClass calls and the AdMob and JalvaTia start-up. UtilClass work is expected to go through
 * main-thread handlers, so each check follows idle(), which runs what was posted. The SDK classes
 * only write to logcat, so their calls are read back as lines under the AdView, PBLog, PBConnect,
 * Unity and AdListener tags, which are cleared before each test.
 */
package com.qualelio.molekart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1200dp-mdpi")
public class MoleKartActivityTest {
    private ActivityController<MoleKartActivity> controller;
    private MoleKartActivity activity;
    private UtilClass util;

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    /** Starts the activity, with the AdMob and JalvaTia flags set as given before onCreate. */
    private void launch(boolean useAdmob, boolean useJalvaTia) throws Exception {
        // buildActivity only constructs the activity, so the flags written next are in place
        // before setup() runs onCreate and the later lifecycle steps.
        controller = Robolectric.buildActivity(MoleKartActivity.class);
        setFlag("bUseAdmob", useAdmob);
        setFlag("bUseJalvaTia", useJalvaTia);
        activity = controller.setup().get();
        util = new UtilClass(activity);
    }

    private void setFlag(String name, boolean value) throws Exception {
        java.lang.reflect.Field field = MoleKartActivity.class.getDeclaredField(name);
        // setAccessible lets the write through whatever access the field declares.
        field.setAccessible(true);
        field.setBoolean(controller.get(), value);
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static ViewGroup contentChild(MoleKartActivity activity, int index) {
        // Child 0 of the content frame holds the spinner; with AdMob on, child 1 is the layout the
        // banner goes into.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(index);
    }

    static View spinner(MoleKartActivity activity) {
        return contentChild(activity, 0).getChildAt(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchBuildsHiddenSpinnerSizedFromScreenHeightAndStartsNoSdk() throws Exception {
        launch(false, false);
        assertEquals(1200, activity.getResources().getDisplayMetrics().heightPixels);
        assertEquals(View.GONE, spinner(activity).getVisibility());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) spinner(activity).getLayoutParams();
        assertEquals(72, lp.width);
        assertEquals(72, lp.height);
        assertEquals(10, lp.rightMargin);
        assertEquals(10, lp.bottomMargin);
        // With AdMob off no ad layout is added, and a later showAdmob(true) makes no ad call.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(logs("AdView").isEmpty());
        assertTrue(logs("PBConnect").isEmpty());
        util.showAdmob(true);
        idle();
        assertTrue(logs("AdView").isEmpty());
    }

    @Test
    public void backKeyTellsUnityThenGoesOnToTheBaseClass() throws Exception {
        launch(false, false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both down and up are sent; Unity gets OnApplicationBack on AppMain with an empty
        // message, and the base class's handling still finishes the activity.
        assertEquals("[AppMain.OnApplicationBack()]", logs("Unity").toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void utilClassShowsToastDialogAndSpinnerThroughTheHandlers() throws Exception {
        launch(false, false);
        util.showToast("Race start");
        util.showLoadingView(true);
        util.showLoadingProgress(true);
        idle();
        assertEquals("Race start", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading...", shadowOf((android.app.ProgressDialog) dialog).getMessage().toString());
        assertEquals(View.VISIBLE, spinner(activity).getVisibility());

        util.showLoadingView(false);
        util.showLoadingProgress(false);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, spinner(activity).getVisibility());
        // Showing again reuses the same ProgressDialog rather than building a new one.
        util.showLoadingView(true);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
        util.showLoadingView(false);
        idle();
        controller.pause().stop().destroy();
        // Destroying the activity is expected to dismiss the dialog, detaching its window.
        assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void screenWakeIsHeldAndReleasedOnceHoweverOftenAsked() throws Exception {
        launch(false, false);
        // Two requests then one release leave the lock free, so it is taken only once; the second
        // release is expected to pass without error.
        util.setScreenWake(true);
        util.setScreenWake(true);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        util.setScreenWake(false);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        util.setScreenWake(false);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void admobBannerIsAddedOnceWithFadeInHiddenAndDestroyed() throws Exception {
        launch(true, false);
        assertEquals("[loadAd]", logs("AdView").toString());
        ViewGroup adLayout = contentChild(activity, 1);
        util.showAdmob(true);
        // Asking twice still adds the banner once, with an AlphaAnimation as its fade-in.
        util.showAdmob(true);
        idle();
        assertEquals(1, adLayout.getChildCount());
        View adView = adLayout.getChildAt(0);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(adView.getAnimation() instanceof AlphaAnimation);

        util.showAdmob(false);
        idle();
        // Hiding removes the banner from the layout and sets it GONE; showing it again puts it
        // back.
        assertEquals(0, adLayout.getChildCount());
        assertEquals(View.GONE, adView.getVisibility());
        util.showAdmob(true);
        idle();
        assertEquals(1, adLayout.getChildCount());

        controller.pause().stop().destroy();
        // Destroying the activity is expected to destroy the banner after its one load.
        assertEquals("[loadAd, destroy]", logs("AdView").toString());
    }

    @Test
    public void jalvaTiaStartsWithTheAppIdWhenAdmobAndJalvaTiaAreOn() throws Exception {
        launch(true, true);
        assertEquals("[enableLogging true]", logs("PBLog").toString());
        assertEquals("[requestPBConnect YOUR_JALVATIA_APP_ID]", logs("PBConnect").toString());
        // The log is cleared so the second launch is judged on its own; with AdMob off, JalvaTia
        // is not started even though its flag is on.
        ShadowLog.clear();
        launch(false, true);
        assertTrue(logs("PBConnect").isEmpty());
    }

    @Test
    public void adListenerLogsEachCallback() {
        // The listener is built with null, and each callback is expected to log its name and the
        // ad view.
        MoleKartAdListener listener = new MoleKartAdListener(null);
        com.admob.android.ads.AdView adView = new com.admob.android.ads.AdView();
        listener.onFailedToReceiveAd(adView);
        listener.onFailedToReceiveRefreshedAd(adView);
        listener.onReceiveAd(adView);
        listener.onReceiveRefreshedAd(adView);
        List<String> messages = logs("AdListener");
        assertEquals(4, messages.size());
        assertEquals("onFailedToReceiveAd: " + adView, messages.get(0));
        assertEquals("onFailedToReceiveRefreshedAd: " + adView, messages.get(1));
        assertEquals("onReceiveAd: " + adView, messages.get(2));
        assertEquals("onReceiveRefreshedAd: " + adView, messages.get(3));
    }
}
