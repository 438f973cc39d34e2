package com.galnelin.download.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.facebook.FacebookSdk;
import com.galnelin.download.MyApp;
import com.galnelin.download.R;
import com.galnelin.download.aentity.ManualActionsEntity;
import com.galnelin.download.config.TaskQueue;
import com.galnelin.download.feed.ManualsCompletedRest;
import com.galnelin.download.fragment.SecondaryFragment;
import com.galnelin.download.uttils.VideoSurfaceView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.strings.StringTable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.UserX;

public class VideoPlayerFragment extends SecondaryFragment implements View.OnClickListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {

    /**
     * Used as the log tag and also as part of the link that the action button opens, so changing
     * it changes that link.
     */
    private String logTag = StringTable.decode(496);
    private VideoSurfaceView videoView;
    private MediaPlayer mediaPlayer;
    private int screenWidth, screenHeight; // Store screen width and height
    private int fittedHeight, fittedWidth; // Store fitted video dimensions
    private boolean surfaceReady;
    private SurfaceHolder surfaceHolder;
    private String videoUrl;
    private JsonObject analyticsEvent;
    /**
     * pageCount is fixed from manualEntries when the fragment is constructed. currentPage is
     * 1-based, so entries are always read at currentPage - 1.
     */
    private int pageCount = MyApp.manualEntries.length, currentPage = 1;
    private String shapeMode = StringTable.decode(497);
    private Context context;
    private AppCompatImageButton volumeButton;
    private AppCompatImageButton replayButton;
    private AppCompatButton nextButton;
    private AppCompatButton actionButton;
    private TextView titleText;
    private TextView bodyText;
    private View progressView;
    private int progressWidth;
    private int stepWidth;
    private RelativeLayout loadingOverlay;
    private boolean paused = false;
    private boolean muted = false;

    private void resizeVideoView() {
        int[] fitted = computeFitSize(mediaPlayer, screenWidth / 2, screenHeight / 2);
        int width = fitted[0];
        int height = fitted[1];
        setVideoSize(shapeMode, width, height);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v2_fragment_video_player, container, false);
        RelativeLayout videoContainer = rootView.findViewById(R.id.videoContainer);
        videoView = rootView.findViewById(R.id.videoView);
        volumeButton = rootView.findViewById(R.id.bution1);
        replayButton = rootView.findViewById(R.id.button1);
        nextButton = rootView.findViewById(R.id.button_pn);
        actionButton = rootView.findViewById(R.id.b_action1);
        titleText = rootView.findViewById(R.id.title);
        bodyText = rootView.findViewById(R.id.body);
        progressView = rootView.findViewById(R.id.progress_view);
        loadingOverlay = rootView.findViewById(R.id.loadingOverlay);
        UserX.addScreenName(VideoPlayerFragment.class, StringTable.decode(498));
        actionButton.setVisibility(View.GONE);
        Log.e(logTag, StringTable.decode(499) + pageCount);
        return rootView;
    }

    @Override
    protected void onViewReady() {
        loadCurrentPage();
    }

    private void loadCurrentPage() {
        MyApp.manualActions = new ManualActionsEntity[0];
        MyApp.manualActions = new Gson().fromJson(MyApp.manualEntries[currentPage - 1].getActions(), ManualActionsEntity[].class);
        Log.e(logTag, StringTable.decode(502) + MyApp.manualActions.length);
        if (MyApp.manualActions.length > 0) {
            actionButton.setText(MyApp.manualActions[0].getText());
            if (MyApp.manualActions[0].getType().equals(StringTable.decode(503)) || MyApp.manualActions[0].getType().equals(StringTable.decode(504))) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
            } else if (MyApp.manualActions[0].getType().equals(StringTable.decode(505)) || MyApp.manualActions[0].getType().equals(StringTable.decode(506))) {
                if (!MyApp.deviceId.equals(StringTable.decode(507))) {
                    actionButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // Every page after the first builds its URL from mediaBaseUrl in prepareVideoInBackground,
        // so the custom URL below can replace only the first video.
        videoUrl = TaskQueue.mediaBaseUrl + MyApp.manualEntries[currentPage - 1].getVideo();
        if (MyApp.getSettings().getCustomVideoUrl().contains(StringTable.decode(508))) {
            videoUrl = MyApp.getSettings().getCustomVideoUrl();
        }
        Log.e(logTag, StringTable.decode(509) + videoUrl);
        try {
            // MediaPlayer.create prepares synchronously and returns null on failure. A null player
            // leaves the controls inert and makes surfaceCreated show the toast.
            mediaPlayer = MediaPlayer.create(context, Uri.parse(videoUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback is registered after the player exists, so surfaceCreated can attach it and
        // start playback.
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(this);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    if (!paused) {
                        mediaPlayer.pause();
                        paused = true;
                    } else {
                        mediaPlayer.start();
                        paused = false;
                    }
                }
            }
        });
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    if (!muted) {
                        mediaPlayer.setVolume(0, 0);
                        volumeButton.setImageResource(R.drawable.ic_volume_off);
                        muted = true;
                    } else {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                        volumeButton.setImageResource(R.drawable.ic_volume_up);
                        muted = false;
                    }
                }
            }
        });
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    paused = false;
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the controls while the next video loads. prepareVideoInBackground
                // rebinds them once the new player has started, and enables this button again.
                loadingOverlay.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);
                actionButton.setVisibility(View.GONE);
                videoView.setOnClickListener(null);
                volumeButton.setOnClickListener(null);
                replayButton.setOnClickListener(null);
                analyticsEvent = new JsonObject();
                JsonArray properties = new JsonArray();
                properties.add(MyApp.manualEntries[currentPage - 1].getId());
                analyticsEvent.add(StringTable.decode(250), properties);
                // Each press advances one page and widens the progress bar by one stepWidth.
                currentPage++;
                progressWidth += stepWidth;
                progressView.requestLayout();
                progressView.getLayoutParams().width = progressWidth;
                // Past the last entry, the player is released and the home screen opens instead of
                // another page.
                if (currentPage <= pageCount) {
                    MyApp.manualActions = new Gson().fromJson(MyApp.manualEntries[currentPage - 1].getActions(), ManualActionsEntity[].class);
                    if (MyApp.manualActions.length > 0) {
                        actionButton.setText(MyApp.manualActions[0].getText());
                        // This action type also relabels the next button for the rest of the
                        // sequence.
                        if (MyApp.manualActions[0].getType().equals(StringTable.decode(251))) {
                            nextButton.setText(getResources().getString(R.string.manualboom));
                        }
                        if (MyApp.manualActions[0].getType().equals(StringTable.decode(252)) || MyApp.manualActions[0].getType().equals(StringTable.decode(253))) {
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
                        } else if (MyApp.manualActions[0].getType().equals(StringTable.decode(254)) || MyApp.manualActions[0].getType().equals(StringTable.decode(255))) {
                            if (!MyApp.deviceId.equals(StringTable.decode(256))) {
                                actionButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    titleText.setText(MyApp.manualEntries[currentPage - 1].getTitle());
                    bodyText.setText(MyApp.manualEntries[currentPage - 1].getText());
                    prepareVideoInBackground();
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // Completion is reported only the first time, because the flag is set right
                    // after.
                    if (!MyApp.getSettings().isManualCompleted()) reportManualsCompleted();
                    MyApp.getSettings().setManualCompleted(true);
                    openNextFragment(HomeFragment.class);
                }
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getData() is parsed as JSON. A missing key or bad JSON throws JSONException,
                // which is swallowed, so nothing opens.
                if (MyApp.manualActions[0].getType().equals(StringTable.decode(257)) || MyApp.manualActions[0].getType().equals(StringTable.decode(258))) {
                    try {
                        String dataStr = MyApp.manualActions[0].getData().toString();
                        JSONObject json = new JSONObject(dataStr);
                        String url = json.getString(StringTable.decode(259));
                        // The user id replaces a placeholder in the target URL, and the result is
                        // URL-encoded as UTF-8 before being appended to the link.
                        Intent intent = new Intent(StringTable.decode(260), Uri.parse(TaskQueue.redirectUrl + StringTable.decode(261) + logTag + StringTable.decode(262) + MyApp.getSettings().getUserId() + StringTable.decode(263) + URLEncoder.encode(url.replace(StringTable.decode(264), MyApp.getSettings().getUserId()), StandardCharsets.UTF_8.displayName())));
                        startActivity(intent);
                    } catch (JSONException | UnsupportedEncodingException e) {
                    }
                }
                if (MyApp.manualActions[0].getType().equals(StringTable.decode(265))) {
                    new InstructionFragment().show(getFragmentManager().beginTransaction(), StringTable.decode(266));
                }
                if (MyApp.manualActions[0].getType().equals(StringTable.decode(267))) {
                    new TutorialFragment().show(getFragmentManager().beginTransaction(), StringTable.decode(268));
                }
            }
        });
        titleText.setText(MyApp.manualEntries[currentPage - 1].getTitle());
        bodyText.setText(MyApp.manualEntries[currentPage - 1].getText());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // The fit runs only when creation succeeded. computeFitSize throws NullPointerException
        // on a null player, and that exception is caught and logged.
        if (mediaPlayer != null)
            try {
                resizeVideoView();
            } catch (NullPointerException e) {
                Log.e(StringTable.decode(510), e.toString());
            }
        // Requires at least one manual entry. Example: with a width of 1080 px and 4 entries,
        // stepWidth is 270 and the bar starts at 135, then grows to 405, 675 and 945.
        stepWidth = screenWidth / MyApp.manualEntries.length;
        // Half a step, rounded up: a step of 271 gives 271 - 135 = 136.
        progressWidth = stepWidth - (stepWidth / 2);
        progressView.requestLayout();
        progressView.getLayoutParams().width = progressWidth;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // surfaceReady is guarded by the fragment's monitor. notifyAll wakes the preparation
        // thread waiting in prepareVideoInBackground.
        synchronized (this) {
            surfaceReady = true;
            notifyAll();
        }
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.start();
            loadingOverlay.setVisibility(View.GONE);
            // Playback loops: on completion the player rewinds and restarts.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        mp.seekTo(0);
                        mp.start();
                    }
                }
            });
        } else {
            Toast.makeText(FacebookSdk.getApplicationContext(), StringTable.decode(500), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the flag makes a later preparation wait for a new surface instead of using this
        // destroyed one.
        synchronized (this) {
            surfaceReady = false;
            notifyAll();
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void setVideoSize(String shapeMode, int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // In the matching shape mode, the circle is centered at half the width with radius half
        // the width.
        if (StringTable.decode(501).equals(shapeMode)) {
            videoView.setClipCircle(width / 2, width / 2, width / 2);
        }
        videoView.setClipEnabled(true);
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * MediaPlayer.create blocks while preparing, so the next page's player is built off the UI
     * thread. The previous player is released first.
     */
    private void prepareVideoInBackground() {
        Thread videoPreparationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = null;

                videoUrl = TaskQueue.mediaBaseUrl + MyApp.manualEntries[currentPage - 1].getVideo();
                mediaPlayer = MediaPlayer.create(context, Uri.parse(videoUrl));

                if (mediaPlayer != null) {
                    // View sizes must be changed on the main thread, so the resize is posted to
                    // the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] fitted = computeFitSize(mediaPlayer, screenWidth, screenHeight);
                                fittedWidth = fitted[0];
                                fittedHeight = fitted[1];

                                resizeVideoView();
                            } catch (NullPointerException e) {
                                Log.e(StringTable.decode(246), e.toString());
                            }
                        }
                    });

                    // Wait on the fragment's monitor, which surfaceCreated notifies
                    synchronized (VideoPlayerFragment.this) {
                        // The loop rechecks the flag after every wake-up. A notify from
                        // surfaceDestroyed or a spurious wake-up does not proceed, and interrupts
                        // are ignored so waiting continues, until onDestroyView has released the
                        // player.
                        while (!surfaceReady && mediaPlayer != null) {
                            try {
                                VideoPlayerFragment.this.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    // Attaches the new player to the current surface and restores the controls
                    // that the next button cleared.
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(surfaceHolder);
                        mediaPlayer.start();
                        hideLoading();
                        videoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mediaPlayer != null) {
                                    if (!paused) {
                                        mediaPlayer.pause();
                                        paused = true;
                                    } else {
                                        mediaPlayer.start();
                                        paused = false;
                                    }
                                }
                            }
                        });
                        volumeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mediaPlayer != null) {
                                    if (!muted) {
                                        mediaPlayer.setVolume(0, 0);
                                        volumeButton.setImageResource(R.drawable.ic_volume_off);
                                        muted = true;
                                    } else {
                                        mediaPlayer.setVolume(1.0f, 1.0f);
                                        volumeButton.setImageResource(R.drawable.ic_volume_up);
                                        muted = false;
                                    }
                                }
                            }
                        });
                        replayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.seekTo(0);
                                    mediaPlayer.start();
                                    paused = false;
                                }
                            }
                        });
                    }
                }
                // Next is tapped again only once this page's player has started, or failed to.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setEnabled(true);
                    }
                });
            }
        });

        videoPreparationThread.start();
    }

    private void hideLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingOverlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the largest size with the video's aspect ratio that fits the container. Example: a
     * 1920x1080 video in 540x1200 gives 540x303.
     */
    public static int[] computeFitSize(MediaPlayer player, int containerWidth, int containerHeight) {
        float videoWidth = player.getVideoWidth();
        float videoHeight = player.getVideoHeight();

        float videoAR = videoWidth / videoHeight;

        int fitWidth, fitHeight;
        // Comparing scale factors picks the limiting side. If the video reports 0x0, both ratios
        // are infinite and the result is the container width by 0.
        if (containerWidth / videoWidth > containerHeight / videoHeight) {
            fitHeight = containerHeight;
            fitWidth = (int) (containerHeight * videoAR);
        } else {
            fitWidth = containerWidth;
            fitHeight = (int) (containerWidth / videoAR);
        }

        return new int[]{fitWidth, fitHeight};
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onDestroyView() {
        // Leaving before the last page releases the looping player and wakes a preparation
        // thread still waiting for a surface.
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            notifyAll();
        }
        super.onDestroyView();
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isGranted) {
    }

    /**
     * The completion request is enqueued and executed on its own thread, away from the UI thread.
     */
    private void reportManualsCompleted() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAppManager().enqueueClass(ManualsCompletedRest.class);
                getAppManager().startIfIdle();
            }
        }).start();
    }

}
