/*
 * Defines the preparation presenter, which is started with execute, told which page is selected
 * and stopped, and the view it fills with page info.
 */
package com.sydetro.app.presentation.common.prepare;

import com.sydetro.app.model.page.PageInfo;
import com.sydetro.app.presentation.callback.ValueCallback;
import com.sydetro.app.presentation.callback.VoidCallback;

import java.util.List;

public interface PrepareContract {

    interface PreparePresenter extends VoidCallback {
        void selectPage(int page);
        void stop();
    }

    interface PrepareView extends ValueCallback<PreparePresenter> {

        void showPages(List<PageInfo> pages);

    }

}
