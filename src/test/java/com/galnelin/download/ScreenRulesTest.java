/*
 * Pins small static helpers of the screens: stripping a phone number to digits, fitting a video
 * into a box, splitting offer seconds, and formatting seconds in the JVM default time zone. It
 * runs under Robolectric, so MediaPlayer and MyApp can be built off a device.
 */
package com.galnelin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;

import com.galnelin.download.config.DeviceInfo;
import com.galnelin.download.ui.ProfileFragment;
import com.galnelin.download.ui.SpecialOfferFragment;
import com.galnelin.download.ui.VideoPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
    @Test
    public void digitsOnlyKeepsAsciiDigits() {
        assertEquals("79123456789", ProfileFragment.digitsOnly("+7 (912) 345-67-89"));
        assertEquals("12", ProfileFragment.digitsOnly("a1-2"));
        // The Arabic-Indic digits are removed as well, so only the ASCII digits 0 to 9 survive.
        assertEquals("", ProfileFragment.digitsOnly("٣٤ x"));
    }

    @Test
    public void fitSizesKeepTheVideoAspectInsideTheBox() {
        // Overrides only the two size getters to give a 16:9 source, so computeFitSize can read a
        // video size without loading any video.
        MediaPlayer wide = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 1920;
            }

            @Override
            public int getVideoHeight() {
                return 1080;
            }
        };
        // Here the width limits: 540 × 1080 / 1920 = 303.75, truncated to 303. In the next case
        // the height limits: 100 × 1920 / 1080 = 177.7, giving 177.
        assertArrayEquals(new int[]{540, 303}, VideoPlayerFragment.computeFitSize(wide, 540, 1200));
        assertArrayEquals(new int[]{177, 100}, VideoPlayerFragment.computeFitSize(wide, 1000, 100));
        // 1080 × 1080 / 1920 = 607.5, truncated to 607, so both fragments round down in the same
        // way.
        assertArrayEquals(new int[]{1080, 607}, SpecialOfferFragment.computeFitSize(wide, 1080, 1920));
        assertArrayEquals(new int[]{177, 100}, SpecialOfferFragment.computeFitSize(wide, 1000, 100));
    }

    @Test
    public void offerSecondsSplitIntoHoursMinutesSeconds() throws Exception {
        // splitSeconds is private, so it is reached by reflection; invoke gets null as the target
        // because the method is static.
        Method split = SpecialOfferFragment.class.getDeclaredMethod("splitSeconds", int.class);
        split.setAccessible(true);
        // 3725 = 3600 + 120 + 5. 90059 gives 25 hours, so the hours do not wrap at 24.
        assertArrayEquals(new int[]{1, 2, 5}, (int[]) split.invoke(null, 3725));
        assertArrayEquals(new int[]{25, 0, 59}, (int[]) split.invoke(null, 90059));
        assertArrayEquals(new int[]{0, 0, 0}, (int[]) split.invoke(null, 0));
    }

    @Test
    public void formatSecondsUsesTheDefaultZone() {
        // The JVM default zone is saved here and restored in finally, so the tests that run after
        // this one keep the original zone.
        TimeZone zone = TimeZone.getDefault();
        DeviceInfo info = MyApp.getDeviceInfo();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // 90 read as epoch seconds in UTC gives 00:01:30, which shows that the argument is in
            // seconds, not milliseconds.
            assertEquals("00:01:30", info.formatSeconds(90, "HH:mm:ss"));
            assertEquals("14.11.23 22:13", info.formatSeconds(1700000000L, "dd.MM.yy HH:mm"));
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
            // Moscow is UTC+3, so the same instant moves past midnight into the next day.
            assertEquals("15.11.23 01:13", info.formatSeconds(1700000000L, "dd.MM.yy HH:mm"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
