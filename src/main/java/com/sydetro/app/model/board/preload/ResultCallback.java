/*
 * Declares the callback through which finished board pages are delivered.
 */
package com.sydetro.app.model.board.preload;

import com.sydetro.app.model.page.BoardPage;

public interface ResultCallback {
    void onResult(BoardPage page);
}
