/*
 * Runs the home screen: a four-tab bar, a cover panel that alternates with a countdown panel, an
 * offer timer and the user's avatar, with child fragments swapped into the content area.
 * onViewReady finds the views, starts the countdown, loads the avatar, may download the first
 * manual video in the background, and then picks a start state: a launch link, the video manual,
 * or the home tab. Tab changes go through onTabSelected, which resets the icons, calls selectTab
 * for colours and cover controls, and attaches a fragment. showContent and updateHeader switch
 * between the panel and the countdown layout. A broadcast receiver is registered in onResume and
 * removed in onPause, and the Fetch downloader made in startDownload is closed in onDestroy.
 */
package com.galnelin.download.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.FacebookSdk;
import com.galnelin.download.AppAct;
import com.galnelin.download.MyApp;
import com.galnelin.download.R;
import com.galnelin.download.aentity.AllChats;
import com.galnelin.download.config.TaskQueue;
import com.galnelin.download.feed.SpecialOfferRest;
import com.galnelin.download.service.SpecialOfferCountDownService;
import com.galnelin.download.fragment.PrimaryFragment;
import com.galnelin.download.uttils.CircleTransformation;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2core.DownloadBlock;

import app.strings.StringTable;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.util.List;

import static android.text.format.DateUtils.HOUR_IN_MILLIS;
import static android.text.format.DateUtils.MINUTE_IN_MILLIS;
import static android.text.format.DateUtils.SECOND_IN_MILLIS;

/**
 * One onClick serves every view registered with this fragment: the avatar, the cover button, the
 * offer views and the tabs.
 */
public class HomeFragment extends PrimaryFragment implements View.OnClickListener {

    /**
     * Set once in the constructor and used as the tag for the lifecycle log lines.
     */
    private String logTag;
    private ImageView backButton;
    private LinearLayout homeTab, downloadTab, chatsTab, storeTab;

    private LinearLayout offerLayout, closeLayout;
    private TextView hoursText, minutesText, secondsText;
    private ImageView coverImage, avatarView;
    /**
     * cacheDir stays null unless the stored video URL lacks the marker and manual entries exist;
     * videoFile is the download target and the file that onCompleted turns into a content URI.
     */
    private File cacheDir, videoFile;
    /**
     * Written by onTabSelected and copied to the app instance in its finally block, so it is
     * recorded even when the chosen branch throws.
     */
    private int selectedId;
    private TextView headerText,
            titleText, homeLabel, downloadLabel, chatsLabel, storeLabel;
    private ImageView homeIcon, titleIcon,
            chatsIcon, storeIcon;
    private ViewGroup contentLayout, overlayLayout;

    private TextView statusText;
    private TextView nameText;
    private TextView subtitleText;
    private TextView placeholderText;

    private Button actionButton;
    private RelativeLayout panelLayout;
    private LinearLayout countdownLayout;

    /**
     * Stays null until startDownload runs, which is why onDestroy checks it before closing.
     */
    private com.tonyodev.fetch2.Fetch downloader;
    /**
     * Null when no special offer exists; otherwise it drives the hours, minutes and seconds views
     * once per second.
     */
    private CountDownTimer countdownTimer;


    public HomeFragment() {
        logTag = StringTable.decode(520);
    }


    @Override
    public void onPermissionResult(int requestCode, boolean isOk) {
    }

    /**
     * Of all the callbacks, only onCompleted acts. It stores a shareable URI for the finished file
     * in settings, and onViewReady reads that setting before it decides whether to download again.
     */
    com.tonyodev.fetch2.FetchListener downloadListener = new com.tonyodev.fetch2.FetchListener() {
        @Override
        public void onCompleted(Download download) {

            // videoFile must already be set when this runs; onViewReady assigns it before it calls
            // startDownload, and the FileProvider authority must match the one declared for the
            // app.
            Uri fileUri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), StringTable.decode(515), videoFile);

            MyApp.getSettings().setCustomVideoUrl(String.valueOf(fileUri));

            Log.e(StringTable.decode(516), StringTable.decode(517) + MyApp.getSettings().getCustomVideoUrl());
            // The download is complete, so the listener is no longer needed.
            downloader.removeListener(downloadListener);

        }

        @Override
        public void onAdded(Download download) {

        }

        @Override
        public void onProgress(Download download, long etaInMillis, long bytesPerSecond) {

        }

        @Override
        public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {

        }

        @Override
        public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {

        }

        @Override
        public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {

        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {

        }

        @Override
        public void onCancelled(Download download) {

        }

        @Override
        public void onDeleted(Download download) {

        }

        @Override
        public void onPaused(Download download) {

        }

        @Override
        public void onRemoved(Download download) {

        }

        @Override
        public void onResumed(Download download) {

        }
    };


    /**
     * Builds a configuration that allows up to 6 parallel downloads, keeps the Fetch instance in
     * downloader, registers the listener and enqueues one request that writes url to the
     * storedFile path. The success callback is empty, so completion is seen only through
     * downloadListener.onCompleted.
     */
    private void startDownload(String url, String storedFile) {
        com.tonyodev.fetch2.FetchConfiguration.Builder fetchConfiguration = new com.tonyodev.fetch2.FetchConfiguration.Builder(FacebookSdk.getApplicationContext());
        fetchConfiguration.setDownloadConcurrentLimit(6);
        com.tonyodev.fetch2.FetchConfiguration configuration = fetchConfiguration.build();
        // Keeping the instance in a field lets onCompleted remove the listener and onDestroy close
        // it.
        downloader = com.tonyodev.fetch2.Fetch.Impl.getInstance(configuration);
        downloader.addListener(downloadListener);
        Request request = new Request(url, storedFile);
        // HIGH priority puts this request ahead of normal ones in the queue, and NetworkType.ALL
        // lets it run on any connection, metered included.
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        downloader.enqueue(request, new com.tonyodev.fetch2core.Func<Request>() {
            @Override
            public void call(Request result) {


            }
        }, new com.tonyodev.fetch2core.Func<com.tonyodev.fetch2.Error>() {
            @Override
            public void call(com.tonyodev.fetch2.Error error) {
                // An error occurred enqueuing the request.
                Log.e(StringTable.decode(376), error.toString());

            }
        });
    }

    @Override
    public void onDestroyView() {
        // The timer belongs to this view; a new view starts its own.
        if (countdownTimer != null) countdownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown service that startCountdown starts through AppAct; on Android,
        // stopping a service that is not running does nothing.
        getActivity().stopService(new Intent(getContext(), SpecialOfferCountDownService.class));
        // Closing happens when the fragment is destroyed, not when its view is, so a running
        // download outlives a view rebuild.
        if (downloader != null) downloader.close();
        Log.i(logTag, StringTable.decode(531));
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This undoes the registration made in onResume. unregisterReceiver throws
        // IllegalArgumentException if the receiver is not registered.
        getActivity().unregisterReceiver(receiver);
        Log.i(logTag, StringTable.decode(530));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens only between onResume and onPause. Each registration here must be matched by one
        // unregistration.
        getActivity().registerReceiver(receiver, new IntentFilter(StringTable.decode(532)));
        Log.e(logTag, StringTable.decode(533));
        Log.e(StringTable.decode(534), StringTable.decode(535));
        Log.w(StringTable.decode(536), StringTable.decode(537));
        // Only the name fields are refreshed here, because the status is null.
        updateHeader(null);
        // The Handler takes the main looper, since onResume runs on the main thread, so
        // reloadAvatar runs there 2000 ms later; the runnable is not removed if the fragment
        // pauses first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                reloadAvatar();
                Log.e(StringTable.decode(247), StringTable.decode(248));

            }
        }, 2000L);

    }

    @Override
    public void onStop() {
        // onPause runs before onStop and has already unregistered the receiver, so this call
        // normally throws and ends in the catch block.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception ignored) {
            // The receiver may already have been unregistered.
        }
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, whichever view was tapped.
        ChatFragment.hideKeyboard(getActivity());
        if (v.getId() == R.id.home_avatar_icon) {
            onAvatarClick();
        } else if (v.getId() == R.id.backcover_view_offer || v.getId() == R.id.backcover_view_option) {
            openNextFragment(SpecialOfferFragment.class);
        } else if (v.getId() == R.id.backcover_btn) {
            // The cover button opens the chat list and puts the countdown layout back in place of
            // the panel.
            attachFragment(ChatListFragment.class);
            showContent(false, null, null, null);
        } else if (v.getId() == R.id.specialoffer_view) {
            // Tapping the offer timer view opens the profile, just as the avatar icon does.
            openNextFragment(ProfileFragment.class);
        } else onTabSelected(v.getId());
    }

    private void onAvatarClick() {
        openNextFragment(ProfileFragment.class);
    }

    /**
     * Every view must be found before startCountdown and loadAvatar run, because both use the
     * fields assigned here.
     */
    @Override
    protected void onViewReady() {
        homeTab = findView(R.id.home_tab);
        coverImage = findView(R.id.backcover);
        downloadTab = findView(R.id.download_tab);
        chatsTab = findView(R.id.intiate_chat_tab);
        storeTab = findView(R.id.store_tab);
        backButton = findView(R.id.backcover_btn);
        titleText = findView(R.id.header_title);
        homeLabel = findView(R.id.home_tab_label);
        downloadLabel = findView(R.id.download_tab_label);
        chatsLabel = findView(R.id.chats_tab_label);
        storeLabel = findView(R.id.store_tab_label);

        //--timer
        hoursText = findView(R.id.timing_hours_textview);
        minutesText = findView(R.id.timing_minutes_textview);
        secondsText = findView(R.id.timing_seconds_textview);
        homeIcon = findView(R.id.home_tab_icon);
        titleIcon = findView(R.id.home_tab_title_icon);
        chatsIcon = findView(R.id.chats_tab_icon);
        storeIcon = findView(R.id.store_tab_icon);
        headerText = findView(R.id.backcover_title);
        contentLayout = findView(R.id.countdownpanel);
        panelLayout = findView(R.id.backcoverpanel);
        // The panel starts hidden; only showContent(true, ...) makes it visible again.
        panelLayout.setVisibility(View.GONE);
        overlayLayout = findView(R.id.content_overlays);

        offerLayout = findView(R.id.backcover_view_offer);
        closeLayout = findView(R.id.backcover_view_option);
        avatarView = findView(R.id.backcover_avatar);
        statusText = findView(R.id.status_title);
        nameText = findView(R.id.backcover_name);
        subtitleText = findView(R.id.backcover_subtitle);
        placeholderText = findView(R.id.avatar_placeholder);
        ImageView sep = findView(R.id.backcover_seperator);
        TextView captionText = findView(R.id.backcover_caption);
        TextView detailText = findView(R.id.backcover_detail);
        countdownLayout = findView(R.id.specialoffer_view);
        actionButton = findView(R.id.pickimagebutton);
        findView(R.id.home_avatar_icon).setOnClickListener(this);

        startCountdown();

        loadAvatar();

        // getCustomVideoUrl must not be null here. When it contains the marker, the empty branch
        // leaves cacheDir null and no download starts.
        if (MyApp.getSettings().getCustomVideoUrl().contains(StringTable.decode(521))) {


        } else {
            if (MyApp.manualEntries.length > 0) {

                // The target folder sits under the app's internal files directory, which needs no
                // storage permission.
                cacheDir = new File(FacebookSdk.getApplicationContext().getFilesDir(), StringTable.decode(522));
            }
        }
        // With a null cacheDir, the File(File, String) constructor treats the child as a path on
        // its own, so videoFile is just the relative name.
        videoFile = new File(cacheDir, StringTable.decode(523));
        Log.e(StringTable.decode(524), cacheDir + StringTable.decode(525) + videoFile);
        if (cacheDir != null) {
            // Only the first media item is downloaded, and only when at least one exists and the
            // video is not stored yet. videoFile is built either way.
            startDownload(TaskQueue.mediaBaseUrl + MyApp.manualEntries[0].getVideo(), videoFile.toString());
        }

        MyApp.homeOpened = true;
        // The action button and close layout start hidden; selecting the home tab in selectTab
        // shows them.
        actionButton.setVisibility(View.GONE);
        closeLayout.setVisibility(View.GONE);

        if (MyApp.deepLinkUri != null) {
            // A launch URI that equals this value is consumed and cleared so it is handled once. A
            // URI matching only the prefix below is left set for the chat list, which opens its
            // chat and clears it.
            wireTabs();
            if (MyApp.deepLinkUri.toString().equals(StringTable.decode(526))) {
                showDownloadState();
                MyApp.deepLinkUri = null;

            } else if (MyApp.deepLinkUri.toString().startsWith(StringTable.decode(527))) {
                showDownloadState();
            }

        } else if (MyApp.manualEntries.length > 0 && !MyApp.getSettings().isManualCompleted()) {

            // In this branch wireTabs is not called, so the tab bar, back button and offer views
            // get no listeners from this fragment.
            attachFragment(VideoPlayerFragment.class);

            // A non-null status makes updateHeader also hide the panel and show the placeholder
            // text as the status line.
            updateHeader(getResources().getString(R.string.placeholder));
            offerLayout.setVisibility(View.INVISIBLE);
        } else {
            // The tabs and panels are wired here and on a link start, not while the video manual
            // shows; only this branch opens the home tab.
            wireTabs();
            selectTab(homeLabel, homeTab);
            setIcon(homeIcon, R.drawable.oval);
            attachFragment(TrackedFragment.class);
        }

        Log.e(logTag, StringTable.decode(528) + MyApp.getSettings().isManualCompleted());

    }

    /**
     * The action button in selectTab clears most of these listeners again, though not
     * closeLayout's. wireTabs is private and is called only from onViewReady, so they come back
     * only when the view is rebuilt.
     */
    private void wireTabs() {
        homeTab.setOnClickListener(this);
        downloadTab.setOnClickListener(this);
        chatsTab.setOnClickListener(this);
        storeTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        offerLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        countdownLayout.setOnClickListener(this);
        findView(R.id.countdownpanel).setOnClickListener(this);
    }

    /**
     * Restores the cover look used for non-home tabs without changing tab colours or listeners.
     */
    public void resetToCover() {
        actionButton.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        closeLayout.setVisibility(View.GONE);
    }


    /**
     * Decides by the tag of the current child fragment, which must not be null. The first tag
     * closes the activity, the second tag goes to the chat list when the panel is visible, and
     * anything else returns to the home tab.
     */
    public void onBackPressed() {
        String name = getCurrentTag();

        if (name.equals(StringTable.decode(556))) {
            getActivity().finish();
        } else if (name.equals(StringTable.decode(557)) && panelLayout.getVisibility() == View.VISIBLE) {
            selectTab(downloadLabel, downloadTab);
            setIcon(titleIcon, R.drawable.chatfragmenttitle);
            attachFragment(ChatListFragment.class);

        } else {
            // Unlike onTabSelected, this path neither resets the chats and store icons nor updates
            // selectedId.
            selectTab(homeLabel, homeTab);
            setIcon(titleIcon, R.drawable.nonselected_claim);
            setIcon(homeIcon, R.drawable.oval);
            attachFragment(TrackedFragment.class);

        }
    }

    /**
     * Repeats the download-tab branch of onTabSelected and also opens the panel, with the chats
     * tab label passed in as the subtitle text. Neither selectedId nor the app's selected tab is
     * updated.
     */
    public void showDownloadState() {
        selectTab(downloadLabel, downloadTab);
        setIcon(titleIcon, R.drawable.chatfragmenttitle);
        attachFragment(ChatListFragment.class);
        showContent(true, StringTable.decode(541), getResources().getString(R.string.tab_chats), StringTable.decode(542));

    }


    private void setIcon(ImageView view, int res_rid) {
        getViewHelper().setImageResourceId(view, res_rid);
    }

    /**
     * Does nothing when no special offer exists. Otherwise the activity must be an AppAct, or the
     * cast throws. The timer runs for getOfferSecondsLeft() seconds and ticks every 1000 ms.
     */
    public void startCountdown() {
        if (MyApp.specialOffer != null) {
            ((AppAct) getActivity()).startCountdownService();
            countdownLayout.setVisibility(View.VISIBLE);
            countdownTimer = new CountDownTimer((MyApp.getSettings().getOfferSecondsLeft() * 1000), 1000) {
                public void onTick(long millisUntilFinished) {

                    // Example: 3,725,000 ms left gives hours 3725000/3600000 = 1, minutes
                    // (3725000/60000) % 60 = 62 % 60 = 2, and seconds 3725 % 60 = 5.
                    hoursText.setText(String.format(StringTable.decode(629), millisUntilFinished / HOUR_IN_MILLIS) + StringTable.decode(630));
                    minutesText.setText(String.format(StringTable.decode(631), (millisUntilFinished / MINUTE_IN_MILLIS) % 60) + StringTable.decode(632));
                    secondsText.setText(String.format(StringTable.decode(633), (millisUntilFinished / SECOND_IN_MILLIS) % 60));
                    // The 500 ms pulse ends inside each 1000 ms tick, so the animations do not
                    // overlap.
                    YoYo.with(Techniques.Pulse)
                            .duration(500)
                            .repeat(0)
                            .playOn(findView(R.id.specialoffer_view));
                }

                // When the offer runs out, the timer is hidden and a SpecialOfferRest job is
                // queued, starting only if the app manager is idle.
                public void onFinish() {
                    Log.e(logTag, StringTable.decode(634));
                    countdownLayout.setVisibility(View.GONE);
                    getAppManager().enqueueClass(SpecialOfferRest.class);
                    getAppManager().startIfIdle();


                }
            }.start();
        }
    }


    /**
     * Resets all four icons to their unselected images first, then the matching branch marks one
     * tab and attaches its fragment.
     */
    public void onTabSelected(int rid) {

        selectedId = rid;
        setIcon(homeIcon, R.drawable.nonselected_home);
        setIcon(titleIcon, R.drawable.nonselected_claim);
        setIcon(chatsIcon, R.drawable.chats);
        setIcon(storeIcon, R.drawable.ic_face);


        try {

            if (R.id.home_tab == rid) {

                selectTab(homeLabel, homeTab);
                setIcon(homeIcon, R.drawable.oval);
                attachFragment(TrackedFragment.class);
            } else if (R.id.download_tab == rid) {
                selectTab(downloadLabel, downloadTab);
                setIcon(titleIcon, R.drawable.chatfragmenttitle);
                attachFragment(ChatListFragment.class);
            } else if (R.id.store_tab == rid) {
                selectTab(storeLabel, storeTab);
                setIcon(storeIcon, R.drawable.selected_dislike);
                attachFragment(FaqFragment.class);
            } else if (R.id.intiate_chat_tab == rid) {

                selectTab(chatsLabel, chatsTab);
                setIcon(chatsIcon, R.drawable.ic_message);


                // Finds the chat records whose field matches the value below and opens the first
                // one.
                RealmQuery query = where(AllChats.class);
                query.equalTo(StringTable.decode(553), StringTable.decode(554));

                RealmResults matches = query.findAll();
                // If there are no matches, get(0) throws and the catch block ends the branch,
                // after the chats tab has already been highlighted.
                AllChats chat = (AllChats) matches.get(0);
                showNextFragment(new ChatFragment(chat));
                // The panel is updated through the fragment found in flContent, not
                // necessarily this instance.
                HomeFragment home = (HomeFragment) getFragmentManager().findFragmentById(R.id.flContent);
                // If flContent holds another fragment type, the cast throws and the same catch
                // block stops here.
                home.showContent(true, chat.getTitle(), chat.getSubsCnt(), chat.getImageUrl());
                // showContent has already written titleText from the same count; setSubtitle
                // writes it again with its own replacement and fallback.
                if (chat.getSubsCnt() != null) {
                    home.setSubtitle(chat.getSubsCnt());

                }

            } else showMessage(StringTable.decode(555));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including a thrown exception, so the app always receives the id
            // that was requested.
            MyApp.getInstance().setSelectedTab(selectedId);
        }
    }


    /**
     * Hides the overlay, then fills the name and subtitle from the user name. When there is no
     * name it falls back to the user id and shows the placeholder view.
     */
    public void updateHeader(String status) {


        Log.w(StringTable.decode(543), StringTable.decode(544) + status);
        getViewHelper().hide(overlayLayout);
        if (MyApp.getSettings().getUserName() != null) {
            placeholderText.setVisibility(View.GONE);
            nameText.setText(MyApp.getSettings().getUserName());
            subtitleText.setText(MyApp.getSettings().getUserName());
        } else {
            placeholderText.setVisibility(View.VISIBLE);
            nameText.setText(MyApp.getSettings().getUserId());
            subtitleText.setText(MyApp.getSettings().getUserId());
        }
        // A null status refreshes only the name fields and leaves the panel and status text
        // unchanged. onResume relies on this when it passes null.
        if (status == null) {
            return;
        }

        showContent(false, null, null, null);
        statusText.setText(status);
    }

    /**
     * A null status, or one equal to the special value after replacement, shows the chats tab
     * label; any other value is shown as it is.
     */
    public void setSubtitle(String status) {

        if (status != null) {

            status = status.replace(StringTable.decode(538), StringTable.decode(539));
        }
        if (status == null || status.equals(StringTable.decode(540))) {
            titleText.setText(getResources().getString(R.string.tab_chats));
        } else {
            titleText.setText(status);
        }
    }

    /**
     * show must not be null, because it is unboxed. When true, the cover panel replaces the
     * countdown layout and Picasso loads image into the cover, showing the placeholder while
     * loading and on failure. When false, only the two layouts are swapped back.
     */
    public void showContent(Boolean show, String tar, String mCount, String image) {
        if (show) {
            panelLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            headerText.setText(tar);
            RequestCreator creator = Picasso.with(getContext()).load(image);
            creator.placeholder(R.drawable.placeholder);
            creator.error(R.drawable.placeholder);
            creator.into(coverImage);

            // The same rule as setSubtitle, with separate strings: the replaced count, or the
            // chats label if the count is null or the special value.
            if (mCount != null) {

                mCount = mCount.replace(StringTable.decode(545), StringTable.decode(546));
            }
            if (mCount == null || mCount.equals(StringTable.decode(547))) {
                titleText.setText(getResources().getString(R.string.tab_chats));
                Log.e(StringTable.decode(548), image);
            } else {
                titleText.setText(mCount);
            }
        } else {
            panelLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the countdown layout, hides the overlay, then loads the uploaded image as a circle. A
     * null file name joins in as the text "null", and the load is skipped only when the full URL
     * equals the string checked here.
     */
    private void loadAvatar() {
        Log.w(StringTable.decode(549), StringTable.decode(550));
        getViewHelper().show(contentLayout);
        getViewHelper().hide(overlayLayout);
        String url = TaskQueue.mediaBaseUrl + MyApp.getSettings().getUploadedFile();

        if (!url.equals(StringTable.decode(551))) {

            RequestCreator creator = Picasso.with(getContext()).load(url);
            creator.transform(new CircleTransformation());
            creator.placeholder(R.drawable.placeholder);
            creator.error(R.drawable.placeholder);
            creator.into(avatarView);
        }
    }

    /**
     * The same circular load as loadAvatar, without changing which layouts are visible; onResume
     * calls it after a delay.
     */
    private void reloadAvatar() {

        String url = TaskQueue.mediaBaseUrl + MyApp.getSettings().getUploadedFile();
        if (!url.equals(StringTable.decode(552))) {
            RequestCreator creator = Picasso.with(getContext()).load(url);
            creator.transform(new CircleTransformation());
            creator.placeholder(R.drawable.placeholder);
            creator.error(R.drawable.placeholder);
            creator.into(avatarView);
        }
    }

    /**
     * Listens for the action registered in onResume and hands each broadcast to handleIntent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    private void handleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            intent.getLongExtra(StringTable.decode(529), 0L);
        }
    }

    /**
     * Resets the backgrounds and label colours of all four tabs before highlighting the chosen
     * pair. Every tab except chats also writes its label into the status line through
     * updateHeader.
     */
    private void selectTab(TextView textView, LinearLayout layout) {
        getViewHelper().setBackgroundColorRes(homeTab, R.color.home_tab_background);
        getViewHelper().setBackgroundColorRes(downloadTab, R.color.home_tab_background);
        getViewHelper().setBackgroundColorRes(chatsTab, R.color.home_tab_background);
        getViewHelper().setBackgroundColorRes(storeTab, R.color.home_tab_background);
        getViewHelper().setTextColorRes(homeLabel, R.color.home_tab_text);
        getViewHelper().setTextColorRes(downloadLabel, R.color.home_tab_text);
        getViewHelper().setTextColorRes(chatsLabel, R.color.home_tab_text);
        getViewHelper().setTextColorRes(storeLabel, R.color.home_tab_text);
        getViewHelper().setTextColorRes(textView, R.color.tab_label_selectes);
        getViewHelper().setBackgroundColorRes(layout, R.color.home_tab_background_ealpha);
        if (textView != chatsLabel) updateHeader(textView.getText().toString());


        // On the home tab the cover and back button give way to the close view and the action
        // button.
        if (homeLabel == textView) {
            backButton.setVisibility(View.INVISIBLE);
            closeLayout.setVisibility(View.VISIBLE);

            coverImage.setVisibility(View.GONE);

            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(this);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With manual entries, the click opens the video manual and removes the tab,
                    // back and offer listeners, so the screen stays on the video until wireTabs
                    // runs again.
                    if (MyApp.manualEntries.length > 0) {
                        attachFragment(VideoPlayerFragment.class);
                        updateHeader(getResources().getString(R.string.placeholder));
                        homeTab.setOnClickListener(null);
                        downloadTab.setOnClickListener(null);
                        chatsTab.setOnClickListener(null);
                        storeTab.setOnClickListener(null);
                        backButton.setOnClickListener(null);
                        offerLayout.setOnClickListener(null);
                        offerLayout.setVisibility(View.INVISIBLE);

                        countdownLayout.setOnClickListener(null);
                        findView(R.id.countdownpanel).setOnClickListener(null);
                    } else {

                        // Without entries, a short toast appears and nothing else changes.
                        Toast.makeText(getContext(), StringTable.decode(514), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (chatsLabel == textView) {
            // The chats tab shows the cover and close view and turns the action button off.
            backButton.setVisibility(View.INVISIBLE);
            closeLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(null);
            coverImage.setVisibility(View.VISIBLE);


        } else {
            backButton.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(null);
            coverImage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing FLAG_LAYOUT_NO_LIMITS on the activity window keeps this layout inside the
        // system bars.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.home_panel, container, false);
        return view;
    }


}
