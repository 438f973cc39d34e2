/*
 * A ChatFragment that selects a fixed chat before the base setup runs, then shows the dialog with
 * no title and registers a UserX screen name.
 */
package com.galnelin.download.ui;

import android.util.Log;

import app.strings.StringTable;

import pro.userx.UserX;

public class TrackedFragment extends ChatFragment {

    @Override
    protected void onViewReady() {

        setChat(StringTable.decode(269));
        super.onViewReady();
        Log.w(StringTable.decode(270), StringTable.decode(271));
        showDialog(null);
        UserX.addScreenName(TrackedFragment.class, StringTable.decode(272));


}}
