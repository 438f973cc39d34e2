/*
 * Shows the offer held in MyApp.specialOffer: title, texts, normal and discounted price, either a
 * video or a circular image, an action button and a countdown. onCreateView finds the views and
 * hides the video controls. bindOffer then parses the offer's actions JSON with Gson and fills the
 * views; when the offer has a video, it may create a MediaPlayer, which starts once the
 * SurfaceView's surface exists. The countdown starts from the stored seconds left and writes the
 * remaining seconds back to settings on each tick. The player is shared by the click handlers and
 * the lifecycle callbacks, and it is released by the back row or when the view is destroyed.
 */
package com.galnelin.download.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import app.strings.StringTable;

import com.google.common.primitives.Ints;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.facebook.FacebookSdk;
import com.galnelin.download.MyApp;
import com.galnelin.download.R;
import com.galnelin.download.aentity.SpecialOfferActionsEntity;
import com.galnelin.download.config.TaskQueue;
import com.galnelin.download.fragment.PrimaryFragment;
import com.galnelin.download.uttils.CircleTransformation;
import com.galnelin.download.uttils.VideoSurfaceView;

import ir.samanjafari.easycountdowntimer.CountDownInterface;
import ir.samanjafari.easycountdowntimer.EasyCountDownTextview;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.UserX;

public class SpecialOfferFragment extends PrimaryFragment implements View.OnClickListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
    private TextView termsView;
    private LinearLayout backLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView descriptionView;
    private TextView priceView;
    private TextView discountedPriceView;
    private ImageView imageView;
    private VideoSurfaceView videoView;
    private AppCompatImageButton volumeButton;
    private AppCompatImageButton replayButton;
    private AppCompatButton actionButton;
    /**
     * Set in onAttach and used as the Context for MediaPlayer.create, so onAttach must have run
     * before bindOffer.
     */
    private Context appContext;
    private String videoUrl;
    /**
     * Besides logging, this value is also inserted into the redirect URL that the action button
     * builds.
     */
    private String logTag = StringTable.decode(206);
    private int screenHeight;
    private int screenWidth;
    /**
     * setVideoSize compares this with another StringTable string to decide whether the video is
     * clipped to a circle.
     */
    private String shapeType = StringTable.decode(207);
    /**
     * Records a pause the user made by tapping the video. onResume restarts playback only when
     * this is false, and replay clears it.
     */
    private boolean isPaused = false;
    private boolean isMuted = false;
    /**
     * Non-null only when the offer has a video, progressIndex was 0 and creation succeeded. It is
     * set back to null after release, so the handlers skip it.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onViewReady() {

        UserX.addScreenName(SpecialOfferFragment.class, StringTable.decode(208));

        termsView = this.findView(R.id.buttonTerms);
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri address = Uri.parse(TaskQueue.termsUrl);
                Intent openlink = new Intent(StringTable.decode(513), address);
                startActivity(openlink);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.appContext = context;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Wakes every thread waiting on this fragment object's monitor before playback is started.
        synchronized (this) {
            this.notifyAll();
        }

        // Playback needs a surface, so the player gets its display and starts only here; with no
        // player, a long toast is shown instead.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.start();
        } else
            Toast.makeText(FacebookSdk.getApplicationContext(), StringTable.decode(209), Toast.LENGTH_LONG).show();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            this.notifyAll();
        }
    }

    private static int[] splitSeconds(int seconds) {
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds. Hours are not wrapped
        // at 24, and negative input gives negative parts.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;

        // return time as array
        return new int[]{hours, minutes, secs};
    }

    private static int toSeconds(long value) {
        // Guava clamps the long into int range, so a value above Integer.MAX_VALUE becomes
        // Integer.MAX_VALUE instead of wrapping.
        return Ints.saturatedCast(value);
    }

    /**
     * Returns the largest size with the video's aspect ratio that fits the box. For a 1920x1080
     * video in a 540x960 box, widthRatio 0.28 is below heightRatio 0.89, so width fills the box:
     * 540 by 540/1.778 = 303. If the player still reports 0x0, both ratios are infinite, the else
     * branch runs, and the height becomes 0 because NaN casts to 0.
     */
    public static int[] computeFitSize(MediaPlayer mp, int boxWidth, int boxHeight) {

        float myImageWidth = mp.getVideoWidth();
        float myImageHeight = mp.getVideoHeight();
        float aspectRatio = myImageWidth / myImageHeight;
        int resizedWidth;
        int resizedHeight;

        float widthRatio = (float) boxWidth / (float) myImageWidth;
        float heightRatio = (float) boxHeight / (float) myImageHeight;

        if (widthRatio > heightRatio) {

            resizedWidth = (int) ((float) boxHeight * aspectRatio);
            resizedHeight = boxHeight;
        } else {

            resizedWidth = boxWidth;
            resizedHeight = (int) ((float) boxWidth / aspectRatio);
        }
        return new int[]{resizedWidth, resizedHeight};
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_offer_onliner, container, false);
        backLayout = view.findViewById(R.id.special_offer_back);
        titleView = view.findViewById(R.id.special_offer_title);
        RelativeLayout videoLayout = view.findViewById(R.id.video_layout);
        videoView = view.findViewById(R.id.videoView1);
        volumeButton = view.findViewById(R.id.custom_mute);
        replayButton = view.findViewById(R.id.replay_video);
        AppCompatButton soonexpiredButton = view.findViewById(R.id.special_offer_soonexpired);
        actionButton = view.findViewById(R.id.button);
        imageView = view.findViewById(R.id.special_offer_image);
        subtitleView = view.findViewById(R.id.special_offer_subtitle);
        descriptionView = view.findViewById(R.id.special_offer_text);
        priceView = view.findViewById(R.id.special_offer_price);
        discountedPriceView = view.findViewById(R.id.special_offer_discounted_price);

        // The video controls start hidden; bindOffer shows them only when the offer has a video.
        volumeButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);

        // bindOffer fills and wires the views found above, so it must come after every lookup.
        bindOffer();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releasing before going back stops playback at once, and nulling the field keeps
                // later callbacks from using a released player.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                getActivity().onBackPressed();
            }
        });

        // Stored seconds are clamped to int and split, with 0 as the first argument. For example,
        // 90061 gives hours 25, minutes 1 and seconds 1.
        int[] timeAsArray = splitSeconds(toSeconds(MyApp.getSettings().getOfferSecondsLeft()));
        EasyCountDownTextview countdown = view.findViewById(R.id.countdown_timer);
        countdown.setTime(0, timeAsArray[0], timeAsArray[1], timeAsArray[2]);
        countdown.setOnTick(new CountDownInterface() {
            @Override
            public void onTick(long remainingTime) {
                Log.e(logTag, StringTable.decode(479) + remainingTime / 1000);
                // Each tick saves the whole seconds left, so reopening the screen resumes the
                // countdown from the last tick.
                MyApp.getSettings().setOfferSecondsLeft(remainingTime / 1000);
            }
            @Override
            public void onFinish() {

            }
        });

        return view;
    }

    private void bindOffer() {

        // The empty array is replaced on the next line by the Gson result. Only index 0 of that
        // result is read in this fragment, so an empty actions array throws here.
        MyApp.specialOfferActions = new SpecialOfferActionsEntity[0];
        MyApp.specialOfferActions = new Gson().fromJson(MyApp.specialOffer.getActions(), SpecialOfferActionsEntity[].class);

        actionButton.setText(MyApp.specialOfferActions[0].getText());
        titleView.setText(MyApp.specialOffer.getTitle());
        subtitleView.setText(MyApp.specialOffer.getSubtitle());
        descriptionView.setText(MyApp.specialOffer.getText());
        // Each price is shown as the number, a StringTable separator and the currency resource.
        priceView.setText(MyApp.specialOffer.getPrice() + StringTable.decode(210) + this.getResources().getString(R.string.currency));
        discountedPriceView.setText(MyApp.specialOffer.getDiscountedPrice() + StringTable.decode(211) + this.getResources().getString(R.string.currency));


        // A non-null video name picks the video branch, even if an image is also set.
        if (MyApp.specialOffer.getVideo() != null) {

            imageView.setVisibility(View.GONE);
            volumeButton.setVisibility(View.VISIBLE);
            replayButton.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);

            videoUrl = TaskQueue.mediaBaseUrl + MyApp.specialOffer.getVideo();

            Log.e(logTag, StringTable.decode(212));

            // A player is created only when MyApp.progressIndex is 0. Otherwise the video views
            // stay visible but mediaPlayer stays null, so taps do nothing and surfaceCreated shows
            // the toast.
            if (MyApp.progressIndex == 0) {
                try {
                    // MediaPlayer.create returns null when creation fails, so mediaPlayer can be
                    // null even without an exception.
                    mediaPlayer = MediaPlayer.create(appContext, Uri.parse(videoUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            surfaceHolder = videoView.getHolder();
            // The fragment is the surface callback, so surfaceCreated starts playback once the
            // surface is ready.
            surfaceHolder.addCallback(this);

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        if (!isPaused) {
                            mediaPlayer.pause();
                            isPaused = true;
                        } else {
                            mediaPlayer.start();
                            isPaused = false;
                        }
                    }
                }
            });

            volumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        if (!isMuted) {
                            // Volume 0,0 mutes both channels; the icon switches to unmute while
                            // muted and back to mute after.
                            mediaPlayer.setVolume(0, 0);
                            volumeButton.setImageResource(R.drawable.unmute);
                            isMuted = true;
                        } else {
                            mediaPlayer.setVolume(1, 1);
                            volumeButton.setImageResource(R.drawable.mute);
                            isMuted = false;
                        }
                    }
                }
            });

            replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        // Replay rewinds to the start and plays again, even while paused.
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                        isPaused = false;
                    }
                }
            });
        } else {
            RequestCreator modelRequest = Picasso.with(getContext())
                    .load(TaskQueue.mediaBaseUrl + MyApp.specialOffer.getImage());
            // The image is cropped to a circle; the placeholder() drawable shows while loading,
            // and the error() drawable shows if loading fails.
            modelRequest.transform(new CircleTransformation());
            modelRequest.placeholder(R.drawable.offer_error);
            modelRequest.error(R.drawable.offer_placeholder);

            modelRequest.into(imageView);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first action is consulted. Two type strings lead to a redirect: the
                // data is parsed as JSON, one field is taken as the target, one substring in it is
                // replaced with the user id, and the result is URL-encoded after logTag and the
                // user id.
                if (MyApp.specialOfferActions[0].getType().equals(StringTable.decode(326)) ||
                        MyApp.specialOfferActions[0].getType().equals(StringTable.decode(327))) {
                    try {
                        String s = MyApp.specialOfferActions[0].getData().toString();
                        JSONObject o = new JSONObject(s);
                        s = o.getString(StringTable.decode(328));
                        Intent intent = new Intent(StringTable.decode(329),
                                Uri.parse(TaskQueue.redirectUrl + StringTable.decode(330) + logTag + StringTable.decode(331) + MyApp.getSettings().getUserId() +
                                        StringTable.decode(332) + URLEncoder.encode(
                                        s.replace(StringTable.decode(333), MyApp.getSettings().getUserId()),
                                        StandardCharsets.UTF_8.displayName())));
                        startActivity(intent);
                    } catch (UnsupportedEncodingException | JSONException e) {
                    }
                }
                // The three type checks are separate ifs; other types open the instruction dialog
                // or the tutorial dialog as new fragments.
                if (MyApp.specialOfferActions[0].getType().equals(StringTable.decode(334))) {
                    new InstructionFragment().show(getFragmentManager().beginTransaction(), StringTable.decode(335));
                }
                if (MyApp.specialOfferActions[0].getType().equals(StringTable.decode(336))) {
                    new TutorialFragment().show(getFragmentManager().beginTransaction(), StringTable.decode(337));
                }
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // The video is fitted to the screen only when a player exists, using the screen size read
        // just above.
        if (mediaPlayer != null) {
            this.fitVideoToHalfScreen();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPause() {
        // In the background the video is paused; onResume plays it again unless the user paused it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null && !isPaused) mediaPlayer.start();
    }

    @Override
    public void onDestroyView() {
        // Leaving by the system back button releases the player, as the back row does.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

    // Fits the video into half of the screen size
    private void fitVideoToHalfScreen() {

        // The box is half the screen in each direction; on a 1080x1920 screen it is 540x960.
        int[] videoSize = computeFitSize(mediaPlayer, screenWidth / 2, screenHeight / 2);
        int layoutWidth = videoSize[0];
        int layoutHeight = videoSize[1];

        setVideoSize(shapeType, layoutWidth, layoutHeight);
    }

    private void setVideoSize(String shapeCircle, int layoutWidth, int layoutHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                this.videoView.getLayoutParams();

        params.width = layoutWidth;
        params.height = layoutHeight;

        // In the circle case, half the width is passed for all three values. Integer division
        // happens before the float conversion, so width 541 gives 270.
        if (StringTable.decode(213).equals(shapeCircle)) {
            float radius = layoutWidth / 2;
            videoView.setClipCircle(radius, radius,
                    layoutWidth / 2);

        }

        // Clipping is enabled for both shapes, and the new layout params are applied last so the
        // size takes effect.
        videoView.setClipEnabled(true);
        videoView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
    }
}
