/*
 * Draws section headers over a RecyclerView using a single inflated header view. getItemOffsets
 * leaves headerHeight pixels of space above every header position. onDrawOver walks the visible
 * children, puts each child's title into the shared view and draws it above a child when the title
 * changes or the child starts a section. The view is inflated and measured once, on the first
 * draw.
 */
package com.galnelin.download.uttils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnelin.download.R;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /*
      Tells which positions start a header and which title each position has.
    */
    public interface HeaderAdapter {
        boolean isHeaderPosition(int position);
        CharSequence getHeaderTitle(int position);
    }

    /**
     * Only reserves space; drawing offsets use the header view's measured height, so the two must
     * match or the header overlaps its item or leaves a gap.
     */
    private final int headerHeight;
    /**
     * When true, a header whose item has scrolled up is clamped to the top edge instead of moving
     * off-screen.
     */
    private final boolean pinnedHeader;
    private final HeaderAdapter headerAdapter;

    /**
     * Created lazily and reused for every header drawn; between draws only its text changes.
     */
    private View headerView;
    private TextView headerText;

    public StickyHeaderDecoration(int headerHeight, boolean pinnedHeader, HeaderAdapter headerAdapter) {
        this.headerHeight = headerHeight;
        this.pinnedHeader = pinnedHeader;
        this.headerAdapter = headerAdapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int viewPosition = parent.getChildAdapterPosition(view);
        if (headerAdapter.isHeaderPosition(viewPosition)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Inflation waits for the first draw so the parent already has a size; the header is
        // measured against that size once.
        if (headerView == null) {
            headerView = createHeaderView(parent);
            headerText = headerView.findViewById(R.id.header_text);
            layoutHeader(headerView, parent);
        }

        // Starting from an empty title means the first visible child gets a header unless its own
        // title is empty.
        CharSequence previousHeaderText = "";
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            CharSequence headerText = headerAdapter.getHeaderTitle(childPosition);
            // The text is set before the check because drawHeader renders the shared view at once
            // with whatever text it holds.
            this.headerText.setText(headerText);
            // For visible children titled A, A, B, headers are drawn above the first A (the title
            // changed from empty) and above B.
            if (!previousHeaderText.equals(headerText) || headerAdapter.isHeaderPosition(childPosition)) {
                drawHeader(c, child, headerView);
                previousHeaderText = headerText;
            }
        }
    }

    private void drawHeader(Canvas c, View child, View headerView) {
        c.save();
        if (pinnedHeader) {
            // With header height 48, a child at top 30 gives max(0, -18) = 0, pinning the header
            // at the top; a child at top 100 places it at 52, directly above the child.
            c.translate(0, Math.max(0, child.getTop() - headerView.getHeight()));
        } else {
            // Unpinned, the same child at top 30 puts the header at -18, partly scrolled off.
            c.translate(0, child.getTop() - headerView.getHeight());
        }
        headerView.draw(c);
        c.restore();
    }

    private View createHeaderView(RecyclerView parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header, parent, false);
    }

    /**
     * The header is laid out at the origin; drawHeader moves it into place with a canvas
     * translation.
     */
    private void layoutHeader(View headerView, ViewGroup parent) {

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // The width spec is exact to the parent width less horizontal padding, combined with the
        // header's own layout params. The height spec is unbounded, so the header takes its
        // natural height.
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), headerView.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), headerView.getLayoutParams().height);

        headerView.measure(childWidth, childHeight);

        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

}
