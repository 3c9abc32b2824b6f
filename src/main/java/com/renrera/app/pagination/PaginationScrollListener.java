package com.renrera.app.pagination;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Loads the next page when the scroll view holding the paged list is scrolled down to its end.
 * The end is measured on the scroll view, so the layout manager is not needed. getTotalPageCount()
 * is not called here: its implementations advance the page limit.
 */
public abstract class PaginationScrollListener implements NestedScrollView.OnScrollChangeListener {

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY <= oldScrollY || v.getChildCount() == 0) return;
        if (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + scrollY) <= 0
                && !isLoading() && !isLastPage()) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
