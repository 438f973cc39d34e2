// Stand-in for EasyCountDownTimer (ir.samanjafari.easycountdowntimer): a small working countdown view, since the library is not served.
package ir.samanjafari.easycountdowntimer;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** Shows the time left as [d:]HH:MM:SS and counts it down once a second from setTime. */
public class EasyCountDownTextview extends TextView {
    private CountDownTimer timer;
    private CountDownInterface onTick;

    public EasyCountDownTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTick(CountDownInterface onTick) {
        this.onTick = onTick;
    }

    public void setTime(int days, int hours, int minutes, int seconds) {
        stopTimer();
        long ms = (((days * 24L + hours) * 60 + minutes) * 60 + seconds) * 1000L;
        show(ms);
        timer = new CountDownTimer(ms, 1000) {
            @Override
            public void onTick(long left) {
                show(left);
                if (onTick != null) onTick.onTick(left);
            }

            @Override
            public void onFinish() {
                show(0);
                if (onTick != null) onTick.onFinish();
            }
        }.start();
    }

    private void stopTimer() {
        if (timer != null) timer.cancel();
        timer = null;
    }

    private void show(long ms) {
        long s = Math.max(0, (ms + 999) / 1000), d = s / 86400;
        String t = String.format(Locale.US, "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
        setText(d > 0 ? d + ":" + t : t);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }
}
