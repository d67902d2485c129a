/*
 * Checks what FlurryClass hands to FlurryAgent by reading the lines that class writes under the
 * FlurryAgent tag, cleared before each test so that list positions match call order.
 */
package com.qualelio.molekart;

import static com.qualelio.molekart.MoleKartActivityTest.logs;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlurryClassTest {
    private FlurryClass flurry;

    @Before
    public void setUp() {
        ShadowLog.clear();
        flurry = new FlurryClass(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void eachCallReachesFlurry() {
        flurry.startSession();
        flurry.reportChannelAppRun("GooglePlay");
        flurry.reportBuyCharacter("Mole");
        flurry.reportBuyTrack("Desert");
        flurry.reportUnlockCharacter("Rabbit");
        flurry.reportUnlockTrack("Snow");
        flurry.reportPlayOnlineGame();
        flurry.stopSession();
        // Parameter events carry a one-entry map keyed by the event's own name; the channel and
        // online-game reports carry none.
        assertEquals(Arrays.asList(
                "onStartSession YOUR_FLURRY_API_KEY",
                "logEvent GooglePlay",
                "logEvent Buy Character {Buy Character=Mole}",
                "logEvent Buy Track {Buy Track=Desert}",
                "logEvent Unlock Character {Unlock Character=Rabbit}",
                "logEvent Unlock Track {Unlock Track=Snow}",
                "logEvent Play Online Game",
                "onEndSession"), logs("FlurryAgent"));
    }

    @Test
    public void medalDifficultyIsEasyNormalOrElseMaster() {
        // 0 and 1 map to Easy and Normal, and both 2 and -1 are expected to give Master, so any
        // other value counts as Master.
        int[] difficulties = {0, 1, 2, -1};
        for (int difficulty : difficulties) {
            flurry.reportGetMedal("Desert", "Grand Prix", difficulty);
        }
        String[] names = {"Easy", "Normal", "Master", "Master"};
        for (int i = 0; i < names.length; i++) {
            String event = logs("FlurryAgent").get(i);
            // The three fields are checked with contains, so the test does not depend on the order
            // in which the map prints them.
            assertEquals(event, true, event.startsWith("logEvent Get Medal {"));
            assertEquals(event, true, event.contains("Difficulty=" + names[i]));
            assertEquals(event, true, event.contains("Track Name=Desert") && event.contains("Mode=Grand Prix"));
        }
    }
}
