/*
 * Defines both sides of the replay screen's view and presenter pair. The view receives the
 * presenter through accept and is told each loading stage; the presenter is started through
 * execute and controls playback. TagInfo carries one user tag to the view; ReplayPresenterImpl
 * fills index with the tag's user and beginTime with seconds.
 */
package com.sydetro.app.presentation.common.replay;

import com.sydetro.app.presentation.callback.ValueCallback;
import com.sydetro.app.presentation.callback.VoidCallback;

import java.util.List;

public interface ReplayContract {

    public class TagInfo {

        private int index;
        private long beginTime;
        private String text;

        public TagInfo(int index, long beginTime, String text) {
            this.index = index;
            this.beginTime = beginTime;
            this.text = text;
        }

        public int getIndex() {
            return index;
        }

        long getBeginTime() {
            return beginTime;
        }

        String getText() {
            return text;
        }
    }

    public interface ReplayView extends ValueCallback<ReplayPresenter> {

        public void showLessonLoading();

        public void showDownloading(long current, long total);

        public void showDownloadingAudio(int items, int index, long current, long total);

        public void showDecodingAudio(int items, int index);

        public void showDecoding();

        public void showReplayReady(int items, int index, long duration, List<TagInfo> tags);
    }

    public interface ReplayPresenter extends VoidCallback {

        public void stop();

        public void pause();

        public void resume();

        /**
         * In ReplayPresenterImpl, seekTo takes whole seconds and getPosition returns whole
         * seconds.
         */
        public void seekTo(long time);

        public long getPosition();
    }
}
