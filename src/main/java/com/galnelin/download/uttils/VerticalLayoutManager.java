/*
 * A LinearLayoutManager fixed to vertical orientation and normal item order;
 * InfiniteScrollListener handles it through its LinearLayoutManager branch.
 */
package com.galnelin.download.uttils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class VerticalLayoutManager extends LinearLayoutManager {
        public VerticalLayoutManager(Context context) {
            super(context, VERTICAL, false);
        }
    }
