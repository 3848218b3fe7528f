/*
 * Plays back a recorded lesson. A loading panel shows while the presenter fetches the lesson and
 * then downloads and decodes its replay and audio. Afterwards, board pages go to the GL whiteboard
 * and the playback position goes to a seek bar. The presenter reports progress from background
 * threads, so each ReplayView method posts to the main-thread handler before touching views. Times
 * on this screen are whole seconds, and the presenter converts them to and from the player's
 * units. onCreate must wire the views, both helper classes and the presenter before execute starts
 * loading; onDestroy stops the presenter and drains the handler.
 */
package com.sydetro.app.presentation.common.replay;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.a.a.d_2;
import com.a.a.e_2;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.error.Response;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.model.board.preload.ResultCallback;
import com.sydetro.app.presentation.base.gl.MapView;
import com.sydetro.app.presentation.base.loader.ThumbnailLoader;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.base.toggle.ToggleGroup;
import com.sydetro.app.presentation.base.toggle.ToggleItem;
import com.sydetro.app.presentation.views.TagsView;
import f.a.b.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class ReplayActivity extends AppCompatActivity implements View.OnClickListener, ResultCallback,
        ReplayContract.ReplayView {

    private static final d_2 LOG = e_2.a(ReplayActivity.class.getSimpleName()).a();

    private ErrorHandler errorHandler;

    /**
     * Set through accept() from the presenter's constructor during onCreate. It is null before
     * that, which the play toggle listeners and the position poll check for.
     */
    private ReplayContract.ReplayPresenter presenter;

    @c_2(a = R.id.sv_whiteboard)
    private GLSurfaceView whiteboardView;
    private MapView whiteboardRenderer;

    @c_2(a = R.id.btn_leave)
    private Button leaveButton;

    @c_2(a = R.id.iv_show_tags)
    private ImageView showTagsIcon;
    @c_2(a = R.id.ll_tags)
    private LinearLayout tagsLayout;
    @c_2(a = R.id.ll_tags_background)
    private LinearLayout tagsBackground;
    /**
     * Holds two listeners: the first shows the tag panel and the second hides it. onClick selects
     * it with the icon's id.
     */
    private ToggleGroup tagsToggle;

    @c_2(a = R.id.iv_play_or_pause)
    private ImageView playPauseIcon;
    @c_2(a = R.id.iv_play)
    private ImageView playIcon;
    /**
     * True while the play/pause toggle is in its playing state. showReplayReadyNow reads it to
     * start a player that did not exist yet when the user pressed play.
     */
    private boolean playing;
    private ToggleGroup playPauseToggle;

    @c_2(a = R.id.rl_loading)
    private RelativeLayout loadingLayout;
    @c_2(a = R.id.pb_loading)
    private ProgressBar loadingProgress;
    @c_2(a = R.id.dp_pencent)
    private DonutProgress loadingDonut;
    @c_2(a = R.id.tv_loading)
    private TextView loadingText;
    private LoadingIndicator loadingIndicator;

    @c_2(a = R.id.sb_replay)
    private SeekBar seekBar;
    @c_2(a = R.id.tv_pos)
    private TextView positionText;
    @c_2(a = R.id.tv_duration)
    private TextView durationText;
    private SeekBarController seekController;

    @c_2(a = R.id.rv_tags)
    private TagsView tagsView;

    /**
     * Created with the activity on the main thread, so posted work runs there. It carries both the
     * show* updates from background threads and the 500 ms position poll.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_replay);

        com.b.a.b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));

        f.a.b_2.b().a(this);

        // This same instance is passed to the thumbnail loader and wrapped by the error handler
        // given to the presenter below.
        errorHandler = new BasePresenter(this);

        // Board pages arriving through onResult are drawn by this renderer on the GL surface.
        whiteboardRenderer = new MapView(whiteboardView);

        leaveButton.setOnClickListener(this);

        showTagsIcon.setOnClickListener(this);
        tagsToggle = new ToggleGroup(new ToggleItem(showTagsIcon.getId(), new ToggleItem.ToggleListener() {

            @Override
            public void onToggle() {
                showTagsIcon.setImageResource(R.drawable.home_calendar_and_class_mark_switch_right);
                tagsLayout.setVisibility(View.VISIBLE);
                tagsBackground.setBackgroundColor(getResources()
                        .getColor(R.color.activity_replay_tags_background_show_color));
            }

        }, new ToggleItem.ToggleListener() {

            @Override
            public void onToggle() {
                showTagsIcon.setImageResource(R.drawable.home_calendar_and_class_mark_switch_left);
                tagsLayout.setVisibility(View.GONE);
                tagsBackground.setBackgroundColor(getResources()
                        .getColor(R.color.activity_replay_tags_background_hide_color));
            }

        }));

        playPauseIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        // The first listener enters the playing state: it shows the stop image, hides the large
        // play icon and resumes the presenter if one exists. The second listener reverses each of
        // these steps.
        playPauseToggle = new ToggleGroup(new ToggleItem(playPauseIcon.getId(),true, new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                playPauseIcon.setImageResource(R.drawable.recorded_stop);
                playIcon.setVisibility(View.INVISIBLE);
                playing = true;
                if (presenter != null) {
                    presenter.resume();
                }
            }
        }, new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                playPauseIcon.setImageResource(R.drawable.recorded_play);
                playIcon.setVisibility(View.VISIBLE);
                playing = false;
                if (presenter != null) {
                    presenter.pause();
                }
            }
        }));

        // Both helpers touch views in their constructors, so they are built after setContentView.
        // SeekBarController also starts the position poll here, before any presenter exists.
        seekController = new SeekBarController();
        loadingIndicator = new LoadingIndicator();

        // Tags are built in showReplayReadyNow from each TagInfo's begin time in whole seconds,
        // which is the unit presenter.seekTo takes.
        tagsView.setOnClickTagListener(new TagsView.OnClickTagListener() {
            @Override
            public void onTagClicked(TagsView.Tag tag) {
                presenter.seekTo(tag.getDuration());
            }
        });

        // Requires the launching intent to carry a "lesson" extra; without an extras bundle,
        // getExtras() returns null and this line throws.
        String lessonId = getIntent().getExtras().getString("lesson");

        // The full display size in pixels is the size the thumbnail loader is given.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int whiteboardWidth = displayMetrics.widthPixels;
        int whiteboardHeight = displayMetrics.heightPixels;

        // The instance is not kept: its constructor hands itself to accept(), which sets presenter
        // before execute below.
        new ReplayPresenterImpl(lessonId, new ThumbnailLoader(whiteboardWidth, whiteboardHeight,
                errorHandler), this, this, errorHandler,
                new ErrorHandler() {
                    // Errors go to the shared handler first. The loading panel is then hidden
                    // through the handler post, because dispatch is called from loader and decode
                    // threads.
                    @Override
                    public void dispatch(final Response error) {
                        errorHandler.dispatch(error);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingIndicator.hide();
                            }
                        });
                    }
                });

        // Starts the lesson request; every later step arrives through the ReplayView callbacks
        // below.
        presenter.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_leave:
                this.finish();
                break;
            case R.id.iv_show_tags:
                tagsToggle.select(v.getId());
                break;
            case R.id.iv_play_or_pause:
            case R.id.iv_play:
                // The small toggle icon and the large play icon both select the same item, so
                // either one flips between playing and paused.
                playPauseToggle.select(R.id.iv_play_or_pause);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(BoardPage page) {
        whiteboardRenderer.show(page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any running download and stops the player, and the position poll with it.
        presenter.stop();
        // Drops queued show* updates and the pending poll run, so none of them touch views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void accept(ReplayContract.ReplayPresenter value) {
        presenter = value;
    }

    @Override
    public void showLessonLoading() {
        // Each ReplayView method is called from loader or decode threads. It captures its
        // arguments in a runnable and posts it to the main thread, where the matching *Now method
        // does the view work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLessonLoadingNow();
            }
        });
    }

    @Override
    public void showDownloading(final long current, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDownloadingNow(current, total);
            }
        });
    }

    @Override
    public void showDownloadingAudio(final int items, final int index, final long current, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDownloadingAudioNow(items, index, current, total);
            }
        });
    }

    @Override
    public void showDecodingAudio(final int items, final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDecodingAudioNow(items, index);
            }
        });
    }

    @Override
    public void showDecoding() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDecodingNow();
            }
        });
    }

    @Override
    public void showReplayReady(final int items, final int index, final long duration,
            final List<ReplayContract.TagInfo> tagList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showReplayReadyNow(items, index, duration, tagList);
            }
        });
    }

    private void showLessonLoadingNow() {
        loadingIndicator.showFetching();
    }

    private void showDownloadingNow(long current, long total) {
        loadingIndicator.showDownloadProgress(current, total);
    }

    private void showDownloadingAudioNow(int items, int index, long current, long total) {
        loadingIndicator.showDownloadAudio(items, index, current, total);
    }

    private void showDecodingAudioNow(int items, int index) {
        loadingIndicator.showDecodeAudio(items, index);
    }

    private void showDecodingNow() {
        loadingIndicator.showDecodeProgress();
    }

    private void showReplayReadyNow(int items, int index, long duration, List<ReplayContract.TagInfo> tagList) {
        // Loading is over once a player exists.
        loadingIndicator.hide();
        // If the user pressed play while loading, that resume found no player and did nothing, so
        // it is repeated now.
        if (playing) {
            presenter.resume();
        }

        // The duration is in seconds, so each seek bar step is one second.
        seekController.setDuration(duration);

        // Tag times are already in seconds from buildTags. The tag index is only passed to LOG.
        List<TagsView.Tag> tags = new ArrayList<>();
        for (ReplayContract.TagInfo info : tagList) {
            tags.add(new TagsView.Tag(info.getText(), info.getBeginTime()));
            LOG.b("%d:%d=>%s", info.getBeginTime(), info.getIndex(), info.getText());
        }
        tagsView.getTagAdapter().setTags(tags);
    }

    /**
     * Keeps the seek bar and the two time labels in step with playback, in whole seconds. While
     * the user drags, tracking holds off the poll so the thumb is not pulled back, and the seek is
     * sent only when the drag ends.
     */
    class SeekBarController implements SeekBar.OnSeekBarChangeListener {

        private boolean tracking = false;

        public SeekBarController() {
            seekBar.setOnSeekBarChangeListener(this);

            // A self-rescheduling poll: every 500 ms it reads the presenter's position and posts
            // itself again, until onDestroy clears the handler. getPosition returns 0 while there
            // is no player.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null && !tracking) {
                        onPlaybackPosition(presenter.getPosition());
                    }
                    handler.postDelayed(this, 500);
                }
            }, 500);
        }

        public void setDuration(long duration) {
            seekBar.setMax((int) duration);
            // Resetting to 0 starts the display at the beginning of the new replay.
            seekBar.setProgress(0);

            positionText.setText(formatTime(0));
            durationText.setText(formatTime(duration));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the label here; the poll's setProgress calls arrive with
            // fromUser false.
            if (fromUser) {
                setPosition(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            int progress = seekBar.getProgress();
            setPosition(seekBar.getProgress());
            // The seek goes to the presenter once, on release, rather than for every step of the
            // drag.
            presenter.seekTo(progress);
        }

        private void onPlaybackPosition(long position) {
            if (!tracking) {
                setPosition(position);
            }
        }

        private void setPosition(long position) {
            positionText.setText(formatTime(position));
            seekBar.setProgress((int) position);
        }

        /**
         * Splits whole seconds into minutes and seconds: 125 becomes "02:05". Minutes are not
         * wrapped into hours, so 3725 gives "62:05".
         */
        private String formatTime(long time) {
            long minutes = time / 60;
            long seconds = time % 60;
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Drives the loading panel, which shows either an indeterminate spinner or a percentage donut,
     * plus a status text. The flags mirror the current visibility so repeated progress updates
     * skip redundant setVisibility calls; they must match the state set in the constructor.
     */
    class LoadingIndicator {

        private boolean layoutVisible = true;
        private boolean spinnerVisible;
        private boolean donutVisible;

        /**
         * Starts with the panel and the spinner visible, matching layoutVisible's initial true.
         */
        public LoadingIndicator() {
            loadingLayout.setVisibility(View.VISIBLE);

            spinnerVisible = true;
            loadingProgress.setVisibility(View.VISIBLE);

            donutVisible = false;
            loadingDonut.setVisibility(View.INVISIBLE);
        }

        public void showFetching() {
            showLayout();
            showSpinner();

            loadingText.setText(R.string.activity_replay_get_lesson);
        }

        public void showDownloadProgress(long current, long total) {
            showLayout();
            showDonut();

            updateDonut(current, total);

            loadingText.setText(R.string.activity_replay_download_action);
        }

        public void showDownloadAudio(int items, int index, long current, long total) {
            showLayout();
            showDonut();

            updateDonut(current, total);

            // index is zero-based, so the text shows index + 1 of items: index 0 of 3 reads as 1
            // and 3.
            String text = String.format(getString(R.string.activity_replay_download_audio),
                    index + 1, items);

            loadingText.setText(text);
        }

        public void showDecodeAudio(int items, int index) {
            showLayout();
            showSpinner();

            String text = String.format(getString(R.string.activity_replay_decode_audio),
                    index + 1, items);

            loadingText.setText(text);
        }

        public void showDecodeProgress() {
            showLayout();
            showSpinner();

            loadingText.setText(R.string.activity_replay_decode_action);
        }

        /**
         * Only the panel is hidden; the spinner and donut keep their state, so the next show
         * brings back whichever was last active.
         */
        public void hide() {
            layoutVisible = false;
            loadingLayout.setVisibility(View.INVISIBLE);
        }

        private void showLayout() {
            if (!layoutVisible) {
                layoutVisible = true;
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The spinner and the donut are exclusive: showing one hides the other and clears its
         * flag.
         */
        private void showSpinner() {
            if (!spinnerVisible) {
                spinnerVisible = true;
                donutVisible = false;
                loadingProgress.setVisibility(View.VISIBLE);
                loadingDonut.setVisibility(View.INVISIBLE);
            }
        }

        private void showDonut() {
            if (!donutVisible) {
                donutVisible = true;
                spinnerVisible = false;
                loadingProgress.setVisibility(View.INVISIBLE);
                loadingDonut.setVisibility(View.VISIBLE);
            }
        }

        private void updateDonut(long current, long total) {
            // Shows the fraction as a percentage rounded down to two decimals. For 1234 of 5000,
            // the fraction 0.2468 times 10000 is 2468 after the int cast, and dividing by 100
            // gives 24.68.
            loadingDonut.setProgress((int) ((float) current / total * 10000.0F) / 100.0F);
        }
    }
}
