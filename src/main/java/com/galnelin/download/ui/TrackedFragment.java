package com.galnelin.download.ui;

import android.util.Log;

import app.strings.StringTable;

import pro.userx.UserX;

public class TrackedFragment extends ChatFragment {

    @Override
    protected void onViewReady() {

        // The chat is set before super.onViewReady(), so it is already in place when the parent's
        // version runs.
        setChat(StringTable.get(269));
        super.onViewReady();
        Log.w(StringTable.get(270), StringTable.get(271));
        showDialog(null);
        UserX.addScreenName(TrackedFragment.class, StringTable.get(272));


}}
