package com.sydetro.app.model.board.preload;

import com.sydetro.app.model.page.Page2;

/**
 * Receives each page a PagePreloader subclass hands to deliver.
 */
public interface ResultCallback {
    void onResult(Page2 page);
}
