/*
 * Fetches one session record's replay file and its audio clips as a strict chain. It downloads the
 * replay and reads it into memory on a new thread. Then, for each audio in turn, it downloads the
 * clip and decodes it on another new thread. Finally it passes the bytes and the decoded tracks to
 * the LoadCallback. Progress for each stage goes to the ProgressListener and read failures go to
 * the ErrorHandler. data and records are written by one step at a time, because each step starts
 * only when the previous one finishes.
 */
package com.sydetro.app.presentation.common.replay;

import com.a.a.d_2;
import com.a.a.e_2;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.error.ErrorInfo;
import com.sydetro.app.model.audio.AudioPlayer;
import com.sydetro.app.model.download.DownloadManager;
import com.sydetro.app.model.replay.AudioTrack;
import com.sydetro.app.util.bizapi.ds.SessionAudio;
import com.sydetro.app.util.bizapi.ds.SessionRecord;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ReplayLoader {

    private static final d_2 LOG = e_2.a(ReplayLoader.class.getSimpleName()).a();

    interface ProgressListener {

        public void onProgress(long current, long total);

        public void onAudioProgress(int items, int index, long current, long total);

        public void onDecodeProgress(int items, int index);
    }

    interface LoadCallback {

        public void onLoaded(byte[] data, List<AudioTrack> records);
    }

    private final SessionRecord record;
    private final ProgressListener progressListener;
    private final LoadCallback callback;
    private final ErrorHandler errorHandler;

    /**
     * cancel and requestLoad share the instance lock, so no download starts after cancel returns.
     */
    private boolean cancelled;
    private DownloadManager.Cancelable loadTask;

    private byte[] data;
    private List<AudioTrack> records;

    public ReplayLoader(SessionRecord record, ProgressListener progressListener, LoadCallback callback,
            ErrorHandler errorHandler) {
        this.record = record;
        this.progressListener = progressListener;
        this.callback = callback;
        this.errorHandler = errorHandler;
    }

    /**
     * Resets all state so the loader can be started again; a start after cancel clears the flag.
     */
    public void start() {
        cancelled = false;
        data = null;
        records = new ArrayList<AudioTrack>();

        loadReplay();
    }

    public synchronized void cancel() {
        cancelled = true;

        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    private void loadReplay() {
        requestLoad(record.getReplay().getAction(), new DownloadManager.ProgressListener() {
            @Override
            public void onProgress(long total, long current) {
                // DownloadManager reports (total, current); the order is swapped here to the
                // listener's (current, total).
                progressListener.onProgress(current, total);
            }
        }, new DownloadManager.UrlCallback() {
            @Override
            public void onUrl(String localPath) {
                readFile(localPath);
            }
        });
    }

    private void readFile(final String path) {
        // The file is read off the download callback's thread, and the whole replay is held in
        // memory as one array.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedInputStream in = null;
                try {
                    try {
                        in = new BufferedInputStream(new FileInputStream(path));
                        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                        int r;
                        byte[] buf = new byte[1024];
                        while ((r = in.read(buf)) != -1) {
                            out.write(buf, 0, r);
                        }
                        in.close();

                        data = out.toByteArray();

                        // Audio loading starts only after the replay bytes are stored, so data is
                        // set when the chain reaches onLoaded.
                        loadAudio(0);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    LOG.a("", e);

                    // A read failure here ends the chain without calling onLoaded.
                    errorHandler.dispatch(new ErrorInfo(-1, e.toString()));
                }
            }
        }).start();
    }

    private void loadAudio(final int index) {
        final ArrayList<SessionAudio> audios = record.getReplay().getAudios();
        // End of the chain: with no audios, the callback fires right after the replay read, with
        // an empty track list.
        if (index >= audios.size()) {
            callback.onLoaded(data, records);
        } else {
            final SessionAudio audio = audios.get(index);
            requestLoad(audio.getPath(), new DownloadManager.ProgressListener() {
                @Override
                public void onProgress(long total, long current) {
                    progressListener.onAudioProgress(audios.size(), index, current, total);
                }
            }, new DownloadManager.UrlCallback() {
                @Override
                public void onUrl(String localPath) {
                    decodeAudio(index, audio.getBeginTime(), localPath);
                }
            });
        }
    }

    private void decodeAudio(final int index, final long beginTime, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<SessionAudio> audios = record.getReplay().getAudios();
                progressListener.onDecodeProgress(audios.size(), index);
                // A null track is skipped, so records can hold fewer tracks than the record lists
                // audios; the chain still moves on.
                AudioTrack track = AudioPlayer.getInstance().createPlayback(beginTime, path);
                if (track != null) {
                    records.add(track);
                }
                loadAudio(index + 1);
            }
        }).start();
    }

    private synchronized void requestLoad(String path, DownloadManager.ProgressListener progress,
            DownloadManager.UrlCallback urlCallback) {
        // Once cancelled, no new download starts and the chain stops here. A read or decode
        // already running still finishes, and it still reaches onLoaded if it was the last step.
        if (!cancelled) {
            loadTask = DownloadManager.getInstance().download(path, progress, urlCallback, errorHandler);
        }
    }
}
