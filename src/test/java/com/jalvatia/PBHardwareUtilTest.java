/*
 * Checks under Robolectric that PBHardwareUtil.getSerial returns exactly the value written into
 * the static Build.SERIAL field through reflection.
 */
package com.jalvatia;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PBHardwareUtilTest {
    @Test
    public void getSerialReturnsTheDeviceSerial() {
        // ShadowBuild.setSerial covers Build.getSerial() only, so the device's Build.SERIAL is set here.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M31ABCDE");
        assertEquals("R58M31ABCDE", new PBHardwareUtil().getSerial());
    }
}
