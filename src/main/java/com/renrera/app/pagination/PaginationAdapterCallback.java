package com.renrera.app.pagination;

/**
 * Called by the paged list's footer when the user taps retry after a failed page.
 */
public interface PaginationAdapterCallback {
    void retryPageLoad();
}
