/*
 * Scroll listener that asks for more data while the list is scrolled near its start. After each
 * scroll it finds the lowest first-visible position. If that position is within VISIBLE_THRESHOLD,
 * it builds a request from the adapter's item count. The listener is called only when that value
 * differs from the previous request, so one list size triggers one load.
 */
package com.galnelin.download.uttils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Positions 0 to 25 count as near the start; scrolling anywhere in that range, in either
     * direction, can trigger a load.
     */
    private static final int VISIBLE_THRESHOLD = 25;
    private static final int PAGE_SIZE = 50;

    /**
     * Carries the value handed to the listener; LastItemTracker compares requests by this value
     * alone.
     */
    public static class PageRequest {
        private final int page;

        PageRequest(int page, int pageSize) {
            this.page = page;
        }
    }

    /**
     * With 100 items, every scroll near the start builds page 99, but only the first one reaches
     * the listener. Once loaded data raises the count to 150, page 149 differs and fires again.
     */
    private static class LastItemTracker {
        private PageRequest lastItem = null;

        boolean isDifferent(PageRequest item) {
            // The very first request always counts as different.
            return lastItem == null || lastItem.page != item.page;
        }

        void setLastItem(PageRequest item) {
            this.lastItem = item;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(PageRequest page);
    }

    private final OnLoadMoreListener loadMoreListener;
    private final LastItemTracker lastItemTracker = new LastItemTracker();

    public InfiniteScrollListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        final int firstVisibleItem = findFirstVisibleItem(recyclerView);

        // This is the total count in the adapter, visible or not; one less than it becomes the
        // page value.
        final int visibleItemCount = recyclerView.getAdapter().getItemCount();

        // An empty list reports position -1, which passes this check, so it requests page -1 once.
        if (firstVisibleItem <= VISIBLE_THRESHOLD) {
            final PageRequest page = new PageRequest(visibleItemCount - 1, PAGE_SIZE);
            if (lastItemTracker.isDifferent(page)) {
                lastItemTracker.setLastItem(page);
                loadMoreListener.onLoadMore(page);
            }
        }
    }

    private int findFirstVisibleItem(RecyclerView recyclerView) {
        Class<?> layoutManagerClass = recyclerView.getLayoutManager().getClass();
        // isAssignableFrom also accepts subclasses, such as VerticalLayoutManager.
        if (layoutManagerClass == LinearLayoutManager.class ||
                LinearLayoutManager.class.isAssignableFrom(layoutManagerClass)) {
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } else if (layoutManagerClass == StaggeredGridLayoutManager.class ||
                StaggeredGridLayoutManager.class.isAssignableFrom(layoutManagerClass)) {
            // Passing null lets the manager allocate one slot per span. The smallest is taken, so
            // spans starting at 4, 3 and 5 give 3.
            final int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions((int[]) null);
            final List<Integer> positions = new ArrayList<>();
            for (int position : lastVisibleItemPositions) positions.add(position);
            return Collections.min(positions);
        } else {
            throw new IllegalStateException("Unknown LayoutManager class: " + layoutManagerClass.toString());
        }
    }

}
