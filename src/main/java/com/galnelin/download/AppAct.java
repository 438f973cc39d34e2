package com.galnelin.download;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galnelin.download.base.BaseActivity;
import com.galnelin.download.feed.AllChatsRest;
import com.galnelin.download.feed.BookmakersRest;
import com.galnelin.download.feed.ManualsRest;
import com.galnelin.download.feed.SpecialOfferRest;
import com.galnelin.download.feed.TokenRest;
import com.galnelin.download.feed.UserInfoRequest;
import com.galnelin.download.service.SpecialOfferCountDownService;
import com.galnelin.download.ui.HomeFragment;

/**
 * Launcher. Queues the start-up requests; BaseActivity opens HomeFragment in flContent once the
 * queue has run empty, whether the requests succeeded or failed.
 */
public class AppAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApp.deepLinkUri = getIntent().getData();
        // The token comes first: every later request sends it.
        getApiManager().enqueueClass(TokenRest.class)
                .enqueueClass(UserInfoRequest.class)
                .enqueueClass(ManualsRest.class)
                .enqueueClass(SpecialOfferRest.class)
                .enqueueClass(AllChatsRest.class)
                .enqueueClass(BookmakersRest.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started once BaseActivity's receiver is registered, so no answer's broadcast is lost.
        getApiManager().startIfIdle();
    }

    public void startCountdownService() {
        startService(new Intent(this, SpecialOfferCountDownService.class));
    }

    @Override
    public void onBackPressed() {
        Fragment home = getSupportFragmentManager().findFragmentById(R.id.flContent);
        if (home instanceof HomeFragment) {
            ((HomeFragment) home).onBackPressed();
        } else if (home != null) {
            // Screens are not put on a back stack: back from one of them returns to Home.
            openScreen(HomeFragment.class);
        } else {
            super.onBackPressed();
        }
    }
}
