/*
 * A ListView that asks its OnLoadListener for the next page when the user scrolls to the footer.
 * After each page arrives, the host must call setResultSize, which decides whether more pages can
 * exist. It must also call onLoadComplete or onRefreshComplete to clear the loading flag. Until
 * setResultSize reports a full page, scrolling never starts a load.
 */
package com.syreria.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 滑到底部自动加载更多的ListView
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * A page with fewer rows than this counts as the last page.
     */
    private static final int PAGE_SIZE = 10;

    private OnLoadListener onLoadListener;
    private TextView footer;
    private boolean isLoading;
    //一页不满，或还没有数据时，没有更多
    private boolean isLoadFull = true;

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        // The footer cannot be selected, so taps on it do nothing; its text shows whether a page
        // is loading or the list has ended.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void onLoadComplete() {
        isLoading = false;
        footer.setText("");
    }

    public void onRefreshComplete() {
        // Unlike onLoadComplete, this leaves the footer text alone, so an end-of-list message from
        // setResultSize stays.
        isLoading = false;
    }

    /**
     * 本次返回的条数，不满一页说明没有更多了
     */
    public void setResultSize(int resultSize) {
        // A page of 10 rows gives false and allows another load; a page of 7 or 0 rows gives true
        // and shows the no-more text.
        isLoadFull = resultSize < PAGE_SIZE;
        footer.setText(isLoadFull ? "没有更多了" : "");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so a list holding only the footer is never at its
        // end; with 10 rows plus the footer the total is 11, and first item 5 with 6 visible
        // reaches it.
        boolean atEnd = totalItemCount > getFooterViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount;
        // isLoading stops repeated onScroll calls from starting several loads for one page; it
        // stays set until the host calls one of the complete methods.
        if (atEnd && !isLoading && !isLoadFull && onLoadListener != null) {
            isLoading = true;
            footer.setText("正在加载...");
            onLoadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
