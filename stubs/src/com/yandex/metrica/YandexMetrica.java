// Stand-in for AppMetrica (com.yandex.metrica): plain stand-in, sessions are not reported anywhere.
package com.yandex.metrica;

import android.app.Activity;

public final class YandexMetrica {
    public static void resumeSession(Activity activity) {
    }

    public static void pauseSession(Activity activity) {
    }
}
