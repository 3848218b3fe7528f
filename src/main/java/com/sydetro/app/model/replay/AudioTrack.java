/*
 * Audio clip placed at an absolute begin time with a fixed duration; subclasses play it and report
 * how much has played, from which its absolute position follows.
 */
package com.sydetro.app.model.replay;

public abstract class AudioTrack {

    private long beginTime;
    private long duration;

    public AudioTrack(long timelinePosition, long durationTime) {
        beginTime = timelinePosition;
        duration = durationTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return beginTime + duration;
    }

    /**
     * Begin 5000 with 1200 played gives 6200.
     */
    public long getCurrentTime() {
        return beginTime + getPlayedLength();
    }

    public abstract void play();

    public abstract void seekTo(long pos);

    public abstract void pause();

    public abstract long getPlayedLength();

    public abstract boolean isPlaying();

    public abstract boolean isFinished();
}
