package com.sydetro.app.model.board;

import com.sydetro.app.model.page.PageInfo;

import java.util.List;

/**
 * Board page notifications; pages are named by their ids.
 */
public interface DataCallback {
    void onPagesReordered(List<String> ids);
    void onPagesLoaded(List<PageInfo> items);
    void onPageInserted(String id, boolean before, PageInfo pi);
    void onCurrentPageChanged(String pageId);
    void onReset();
}
