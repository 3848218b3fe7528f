/*
 * Creates audio tracks that all play through one MediaPlayer owned by the singleton.
 * createPlayback reads a file's duration with a throwaway player and returns an AudioPlayback. Its
 * play and pause go through a MediaPlayerWrapper, which takes the shared player on play and hands
 * it back, reset, on pause, keeping the position in between. Because getPlayer resets the shared
 * player, starting one playback stops whatever that player was doing.
 */
package com.sydetro.app.model.audio;

import android.media.MediaPlayer;

import com.a.a.d_2;
import com.a.a.e_2;
import com.sydetro.app.model.replay.AudioTrack;

import java.io.IOException;

public class AudioPlayer {
    private static final d_2 logger = e_2.a(AudioPlayer.class.getSimpleName()).a();
    /**
     * Created on the first getInstance call; its player field is the MediaPlayer that every
     * wrapper borrows.
     */
    private static AudioPlayer instance;
    private MediaPlayer player;

    private AudioPlayer() {
        player = new MediaPlayer();
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Returns null when the file can't be opened or prepared. Otherwise the track's duration is
     * the prepared player's getDuration in milliseconds, read before finally releases the
     * temporary player.
     */
    public AudioTrack createPlayback(long beginTime, String path) {
        // A temporary player is used only to read the duration.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            return new AudioPlayback(beginTime, path, player.getDuration());
        } catch (IOException e) {
            logger.a(path, e);
            return null;
        } finally {
            player.release();
        }
    }

    private MediaPlayer getPlayer() {
        logger.a("getPlayer");
        // Reset puts the shared player back in its idle state, where setDataSource is allowed,
        // dropping any source a previous wrapper had set.
        player.reset();
        return player;
    }

    private void releasePlayer() {
        logger.a("releasePlayer");
        player.reset();
    }

    /**
     * Each method is synchronized on the playback, so play, pause and seek on one track don't
     * interleave. isPlaying means the wrapper currently holds the shared player.
     */
    private class AudioPlayback extends AudioTrack {
        private MediaPlayerWrapper delegate;

        public AudioPlayback(long beginTime, String path, long duration) {
            super(beginTime, duration);
            delegate = new MediaPlayerWrapper(path);
        }

        @Override
        public synchronized void play() {
            logger.a("play");
            delegate.play();
        }

        @Override
        public synchronized void pause() {
            logger.a("pause");
            delegate.pause();
        }

        @Override
        public synchronized void seekTo(long position) {
            delegate.seekTo(position);
        }

        @Override
        public synchronized long getPlayedLength() {
            return delegate.getPosition();
        }

        @Override
        public synchronized boolean isPlaying() {
            return !delegate.isStopped();
        }

        @Override
        public synchronized boolean isFinished() {
            return delegate.isCompleted();
        }
    }

    private class MediaPlayerWrapper {
        private final String path;
        /**
         * Offset in milliseconds, kept while the wrapper holds no player and applied by the next
         * play.
         */
        private long position;
        private MediaPlayer player;
        /**
         * Set by the completion listener, and cleared by play or by a seek made while the player
         * is held.
         */
        private boolean completed;

        public MediaPlayerWrapper(String path) {
            this.path = path;
            position = 0;
            player = null;
            completed = false;
        }

        public void play() {
            logger.b("play: pos = %d, path = %s", position, path);
            // Does nothing while the player is already held, so repeated play calls don't restart
            // the track.
            if (player == null) {
                player = getPlayer();
                try {
                    completed = false;
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            completed = true;
                            logger.b("onComplete: path = %s", path);
                        }
                    });
                    player.setDataSource(path);
                    player.prepare();
                    player.seekTo((int)position);
                    player.start();
                } catch (IOException e) {
                    logger.a("", e);
                }
            }
        }

        public void pause() {
            if (player != null) {
                // Detached first so that the shared player, once reused, can't mark this wrapper
                // completed. The position is read before releasePlayer resets the player.
                player.setOnCompletionListener(null);
                position = player.getCurrentPosition();
                releasePlayer();
                player = null;
                logger.b("pause: pos = %d, path = %s", position, path);
            }
        }

        public void seekTo(long position) {
            if (player == null) {
                this.position = (int)position;
            } else {
                completed = false;
                player.seekTo((int)position);
            }
        }

        public long getPosition() {
            return player == null ? position : player.getCurrentPosition();
        }

        public boolean isStopped() {
            return player == null;
        }

        public boolean isCompleted() {
            return completed;
        }
    }
}
