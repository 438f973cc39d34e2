/*
 * Runs a second-by-second countdown of the special-offer time while the service is alive. The
 * timer is built and started in onCreate from the seconds saved in app settings, and cancelled in
 * onDestroy. Each tick writes the remaining whole seconds back to settings and broadcasts the
 * remaining milliseconds on one shared intent. The service only runs when started, since binding
 * returns no binder.
 */
package com.galnelin.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.galnelin.download.MyApp;

import app.strings.StringTable;

public class SpecialOfferCountDownService extends Service {


    /**
     * One intent is reused for every tick, so each broadcast overwrites the same extra with the
     * latest remaining time.
     */
    Intent broadcastIntent = new Intent(StringTable.decode(132));

    /**
     * Assigned in onCreate and cancelled in onDestroy, so onDestroy relies on onCreate having run
     * first.
     */
    CountDownTimer countDownTimer  = null;

    static {
        StringTable.decode(137);
        StringTable.decode(138);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(StringTable.decode(133), StringTable.decode(134));
        // The length is the saved seconds times 1000, kept in long arithmetic by 1000L, so a saved
        // 90 gives a 90 000 ms countdown with one tick per second.
        countDownTimer = new CountDownTimer(MyApp.getSettings().getOfferSecondsLeft() * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 89 500 ms left is stored as 89, so a timer
                // built later starts from the last whole second saved.
                MyApp.getSettings().setOfferSecondsLeft(millisUntilFinished/1000);
                // Receivers get milliseconds here, while settings hold seconds.
                broadcastIntent.putExtra(StringTable.decode(139), millisUntilFinished);
                sendBroadcast(broadcastIntent);
            }

            @Override
            public void onFinish() {
                // Nothing is written here, so settings keep whatever the last tick stored.
                Log.e(StringTable.decode(140), StringTable.decode(141));
            }
        };

        countDownTimer.start();

    }


    @Override
    public void onDestroy() {
        // Stops further ticks, so no broadcast or settings write happens after the service is
        // gone.
        countDownTimer.cancel();
        Log.e(StringTable.decode(135), StringTable.decode(136));
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The countdown starts in onCreate, so extra start commands for a running service do not
        // restart it.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }


}
