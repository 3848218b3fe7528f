package com.sydetro.app.model.board;

import com.sydetro.app.model.page.PageInfo;

import java.util.List;

/**
 * Board page notifications; removals and updates identify pages by id.
 */
public interface DataCallback {
    void onItemsRemoved(List<String> ids);
    void onItemsLoaded(List<PageInfo> items);
    void onItemUpdated(String id, boolean before, PageInfo pi);
    void onShowMessage(String pageId);
    void onReset();
}
