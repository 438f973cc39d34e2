/*
 * Abstract base for the app's services; onBind returns null, so they can be started but not bound.
 */
package com.galnelin.download.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service {

    public BaseService()
    {
        String logTag = "R_S_" + getClass().getSimpleName();
    }

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }
}
