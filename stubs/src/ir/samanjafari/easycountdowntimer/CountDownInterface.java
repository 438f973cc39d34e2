// Stand-in for EasyCountDownTimer (ir.samanjafari.easycountdowntimer): the tick/finish callback of the countdown view.
package ir.samanjafari.easycountdowntimer;

public interface CountDownInterface {
    void onTick(long time);

    void onFinish();
}
