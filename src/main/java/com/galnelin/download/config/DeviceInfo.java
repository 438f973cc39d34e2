/*
 * Supplies a device id that is kept in the app settings, and formats epoch seconds as text in the
 * device's default time zone and configured locale.
 */
package com.galnelin.download.config;

import android.content.Context;

import com.galnelin.download.MyApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfo extends BaseService {

    public DeviceInfo(Context ctx) {
        this.context = ctx;
    }

    /**
     * Format a {@code secondsUtc} interval (UTC) using {@code fmt} in the app's default timezone and locale.
     */
    public String formatSeconds(long secondsUtc, String fmt) {
        // Converts to milliseconds in long arithmetic, e.g. 90 seconds becomes 90000 ms.
        return formatMillis(secondsUtc * 1_000, fmt);
    }

    /** Returns a stable device id (persisted), or generates and persists one. */
    public String getDeviceId() {
        // Looks first in the in-memory cache, then at the stored secret, and only then makes a
        // random UUID. The UUID is saved through setSecret, so later instances reuse it.
        if (this.isNotNullString(this.cachedDeviceId)) {
            return this.cachedDeviceId;
        }

        this.cachedDeviceId = MyApp.getSettings().getSecret();
        if (this.isNotBlank(this.cachedDeviceId)) return this.cachedDeviceId;

        this.cachedDeviceId = UUID.randomUUID().toString();
        MyApp.getSettings().setSecret(this.cachedDeviceId);
        return this.cachedDeviceId;
    }

    private String formatMillis(long msUtc, String fmt) {
        // The pattern letters are interpreted with the locale from the context's current
        // configuration.
        DateFormat df = new SimpleDateFormat(fmt, this.context.getResources().getConfiguration().locale);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(msUtc);
        // This replaces the UTC zone set above and is the zone format uses, so 0 ms prints as the
        // local time of the epoch.
        df.setTimeZone(TimeZone.getDefault());
        return df.format(c.getTime());
    }


    private final Context context;
    private String cachedDeviceId;

}
