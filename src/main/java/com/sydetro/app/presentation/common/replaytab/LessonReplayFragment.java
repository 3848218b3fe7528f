/*
 * Lists finished lessons for replay, filtered by a time range and a set of subjects kept in the
 * shared replay search state from StateManager. Each onStart redraws the filter chips from that
 * state and requests lessons again. Clearing a chip removes that filter from the state itself and
 * requests again, and the search bar opens a separate search screen. Request results and errors
 * are posted to the handler before views change, and the loading overlay is shown per request and
 * hidden on either outcome. Rows draw teacher name and avatar placeholder from the ReplayTabConfig
 * that the host passes in through setConfig.
 */
package com.sydetro.app.presentation.common.replaytab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.error.Response;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.model.session.LessonRepository;
import com.sydetro.app.model.statemanager.LessonReplaySearch;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.presentation.base.loader.ImageLoader;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.common.lesson_replay_search.LessonReplaySearchActivity;
import com.sydetro.app.presentation.common.replay.ReplayActivity;
import com.sydetro.app.util.bizapi.Const;
import com.sydetro.app.util.bizapi.ds.ReqSearchLessons;
import com.sydetro.app.util.bizapi.ds.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// 回放
public class LessonReplayFragment extends Fragment implements View.OnClickListener  {
    private RecyclerView lessonList;
    private LessonAdapter adapter;

    private TextView rangeText;
    private LinearLayout timeLayout;

    private LinearLayout chineseLayout;
    private LinearLayout mathLayout;
    private LinearLayout englishLayout;
    private LinearLayout physicsLayout;
    private LinearLayout chemistryLayout;
    private LinearLayout historyLayout;
    private LinearLayout geographyLayout;
    private LinearLayout politicsLayout;
    private LinearLayout biologyLayout;
    /**
     * Subject constant to chip layout; refreshFilters and clearSubjectFilter look chips up here,
     * so a subject missing from the map has no chip.
     */
    private Map<Integer, LinearLayout> subjectLayouts;

    private ImageView clearTimeIcon;
    private ImageView clearChineseIcon;
    private ImageView clearMathIcon;
    private ImageView clearEnglishIcon;
    private ImageView clearPhysicsIcon;
    private ImageView clearChemistryIcon;
    private ImageView clearHistoryIcon;
    private ImageView clearGeographyIcon;
    private ImageView clearPoliticsIcon;
    private ImageView clearBiologyIcon;

    private LinearLayout searchLayout;
    /**
     * Shown when a request starts, hidden on success or error.
     */
    private RelativeLayout loadingLayout;

    /**
     * Receives request errors; the wrapper built in loadLessons also hides the loading overlay.
     */
    private ErrorHandler errorHandler;

    /**
     * Must be set through setConfig before any row binds, because bind() calls it without a
     * null check.
     */
    private ReplayTabConfig config;

    /**
     * Created with the fragment on the main thread, so posted work runs there.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lesson_replay, container, false);

        // Rebuilt on every view creation, bound to the current context.
        errorHandler = new BasePresenter(getContext());

        searchLayout = rootView.findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);

        lessonList = rootView.findViewById(R.id.rv_lessons);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        lessonList.setLayoutManager(manager);
        adapter = new LessonAdapter();
        lessonList.setAdapter(adapter);

        rangeText = rootView.findViewById(R.id.tv_range);
        timeLayout = rootView.findViewById(R.id.ll_time);
        chineseLayout = rootView.findViewById(R.id.ll_chinese);
        mathLayout = rootView.findViewById(R.id.ll_math);
        englishLayout = rootView.findViewById(R.id.ll_english);
        physicsLayout = rootView.findViewById(R.id.ll_physics);
        chemistryLayout = rootView.findViewById(R.id.ll_chemistry);
        historyLayout = rootView.findViewById(R.id.ll_history);
        geographyLayout = rootView.findViewById(R.id.ll_geography);
        politicsLayout = rootView.findViewById(R.id.ll_politics);
        biologyLayout = rootView.findViewById(R.id.ll_biology);

        // Keys must match the subject values stored in the search state, or refreshFilters won't
        // find the chip.
        subjectLayouts = new HashMap<>();
        subjectLayouts.put(Const.Subject.chinese, chineseLayout);
        subjectLayouts.put(Const.Subject.math, mathLayout);
        subjectLayouts.put(Const.Subject.english, englishLayout);
        subjectLayouts.put(Const.Subject.physics, physicsLayout);
        subjectLayouts.put(Const.Subject.chemistry, chemistryLayout);
        subjectLayouts.put(Const.Subject.history, historyLayout);
        subjectLayouts.put(Const.Subject.geography, geographyLayout);
        subjectLayouts.put(Const.Subject.politics, politicsLayout);
        subjectLayouts.put(Const.Subject.biology, biologyLayout);

        clearTimeIcon = rootView.findViewById(R.id.iv_clear_time);
        clearChineseIcon = rootView.findViewById(R.id.iv_clear_chinese);
        clearMathIcon = rootView.findViewById(R.id.iv_clear_math);
        clearEnglishIcon = rootView.findViewById(R.id.iv_clear_english);
        clearPhysicsIcon = rootView.findViewById(R.id.iv_clear_physics);
        clearChemistryIcon = rootView.findViewById(R.id.iv_clear_chemistry);
        clearHistoryIcon = rootView.findViewById(R.id.iv_clear_history);
        clearGeographyIcon = rootView.findViewById(R.id.iv_clear_geography);
        clearPoliticsIcon = rootView.findViewById(R.id.iv_clear_politics);
        clearBiologyIcon = rootView.findViewById(R.id.iv_clear_biology);

        // All clear icons share onClick, which dispatches by view id.
        clearTimeIcon.setOnClickListener(this);
        clearChineseIcon.setOnClickListener(this);
        clearMathIcon.setOnClickListener(this);
        clearEnglishIcon.setOnClickListener(this);
        clearPhysicsIcon.setOnClickListener(this);
        clearChemistryIcon.setOnClickListener(this);
        clearHistoryIcon.setOnClickListener(this);
        clearGeographyIcon.setOnClickListener(this);
        clearPoliticsIcon.setOnClickListener(this);
        clearBiologyIcon.setOnClickListener(this);

        loadingLayout = rootView.findViewById(R.id.rl_loading);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Chips are redrawn first, then the request uses the same search state, so what is shown
        // and what is asked for agree.
        refreshFilters();
        loadLessons();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ll_search:
            // The search screen is separate; when this fragment starts again, onStart reloads from
            // whatever the state then holds.
            Intent intent = new Intent(getActivity(), LessonReplaySearchActivity.class);
            startActivity(intent);
            break;
        case R.id.iv_clear_time:
            clearTimeFilter();
            break;
        case R.id.iv_clear_chinese:
            clearSubjectFilter(Const.Subject.chinese);
            break;
        case R.id.iv_clear_math:
            clearSubjectFilter(Const.Subject.math);
            break;
        case R.id.iv_clear_english:
            clearSubjectFilter(Const.Subject.english);
            break;
        case R.id.iv_clear_physics:
            clearSubjectFilter(Const.Subject.physics);
            break;
        case R.id.iv_clear_chemistry:
            clearSubjectFilter(Const.Subject.chemistry);
            break;
        case R.id.iv_clear_history:
            clearSubjectFilter(Const.Subject.history);
            break;
        case R.id.iv_clear_geography:
            clearSubjectFilter(Const.Subject.geography);
            break;
        case R.id.iv_clear_politics:
            clearSubjectFilter(Const.Subject.politics);
            break;
        case R.id.iv_clear_biology:
            clearSubjectFilter(Const.Subject.biology);
            break;
        }
    }

    /**
     * Must be called before the list binds any row.
     */
    public void setConfig(ReplayTabConfig config) {
        this.config = config;
    }

    private void refreshFilters() {
        LessonReplaySearch search = StateManager.getInstance().getReplaySearch();
        LessonReplaySearch.TimeRange time = search.getTime();
        // A null time range means no time filter, so the time chip is hidden.
        if (time == null) {
            timeLayout.setVisibility(View.GONE);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
            rangeText.setText(time.getLabel());
        }

        // All chips are hidden first, then only the selected ones are shown, so a removed subject
        // never keeps a visible chip.
        for (Map.Entry<Integer, LinearLayout> entry : subjectLayouts.entrySet()) {
            entry.getValue().setVisibility(View.GONE);
        }

        Set<Integer> subjects = search.getSubjects();
        // Null subjects means no subject filter; values without a mapped chip are skipped.
        if (subjects != null) {
            for (int subjectType : subjects) {
                LinearLayout layout = subjectLayouts.get(subjectType);
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadLessons() {
        // Results are requested in descending order.
        ReqSearchLessons req = new ReqSearchLessons(Const.Order.desc);

        LessonReplaySearch search = StateManager.getInstance().getReplaySearch();
        LessonReplaySearch.TimeRange time = search.getTime();
        if (time != null) {
            // The range holds milliseconds and the request takes seconds: 1500000000123 becomes
            // 1500000000.
            req.setBeginTime(time.getFindBeginTime() / 1000);
            req.setEndTime(time.getFindEndTime() / 1000);
        }

        Set<Integer> subjects = search.getSubjects();
        // Every selected subject is added; with none, no subject restriction is sent.
        if (subjects != null) {
            for (int subjectType : subjects) {
                req.addSubject(subjectType);
            }
        }

        // Only lessons with done status are requested, whatever the filters say.
        req.addStatus(Const.LessonStatus.done);

        // Each call shows the overlay again, including reloads after a clear icon.
        loadingLayout.setVisibility(View.VISIBLE);

        LessonRepository.getInstance().searchLessons(req, new LessonRepository.LessonsCallback() {
            @Override
            public void onLoaded(List<Lesson> data) {
                onLessonsLoaded(data);
            }
        }, new ErrorHandler() {
            @Override
            public void dispatch(Response rsp) {
                errorHandler.dispatch(rsp);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    private void onLessonsLoaded(final List<Lesson> data) {
        // The repository callback may be off the main thread; the list changes only inside the
        // posted runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLessonList(data);
            }
        });
    }

    private void showLessonList(List<Lesson> data) {
        // Hidden before the adapter swap; an empty result leaves an empty list with no overlay.
        loadingLayout.setVisibility(View.INVISIBLE);
        adapter.setItems(data);
    }

    private void clearTimeFilter() {
        timeLayout.setVisibility(View.GONE);
        // Clearing the shared state, not just the chip, keeps the filter gone on the next onStart.
        StateManager.getInstance().getReplaySearch().clearTime();
        loadLessons();
    }

    private void clearSubjectFilter(int subjectType) {
        // A subject with no chip still has its filter removed from the state below.
        LinearLayout layout = subjectLayouts.get(subjectType);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }

        StateManager.getInstance().getReplaySearch().clearSubject(subjectType);
        loadLessons();
    }

    /**
     * Keeps its own list; setItems replaces every row and rebinds all visible ones.
     */
    private class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonViewHolder> {
        private final LayoutInflater inflater;
        private ArrayList<Lesson> items;

        LessonAdapter() {
            inflater = LayoutInflater.from(getContext());
            items = new ArrayList<>();
        }

        @Override
        public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_lesson_replay, parent, false);
            return new LessonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LessonViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Clears before adding, so only the latest result stays.
         */
        public void setItems(List<Lesson> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        class LessonViewHolder extends RecyclerView.ViewHolder {
            private TextView typeText;
            private TextView timeText;
            private TextView subjectText;
            private CircleImageView avatarView;
            private TextView usernameText;
            private Button replayButton;

            public LessonViewHolder(View itemView) {
                super(itemView);

                typeText = itemView.findViewById(R.id.tv_type);
                timeText = itemView.findViewById(R.id.tv_time);
                subjectText = itemView.findViewById(R.id.tv_subject);
                avatarView = itemView.findViewById(R.id.iv_avatar);
                usernameText = itemView.findViewById(R.id.tv_username);

                replayButton = itemView.findViewById(R.id.btn_replay);
            }

            public void bind(final Lesson lesson) {
                // 正式 或 试听
                if (lesson.isTrial()) {
                    typeText.setText(R.string.view_lesson_try);
                } else {
                    typeText.setText(R.string.view_lesson_formal);
                }

                timeText.setText(formatTime(lesson));
                subjectText.setText(lesson.getSubject());

                // config.findUser may return null, in which case the row falls back to the
                // configured default name and placeholder.
                final User teacher = config.findUser(lesson);
                if (teacher != null) {
                    usernameText.setText(teacher.getNickname());
                } else {
                    usernameText.setText(config.getDefaultNameRes());
                }

                // A recycled row drops the avatar it was loading for its earlier lesson.
                avatarView.setTag(R.id.iv_avatar, teacher);
                if (teacher != null) {
                    ImageLoader.getInstance().loadImage(teacher.getAvatar(),
                            new ImageLoader.DrawableCallback() {
                                @Override
                                public void onDrawableReady(
                                        DrawableTypeRequest<GlideUrlModel> req) {
                                    // Compared by reference: if the holder was rebound to another
                                    // teacher object, or to none, this late image is dropped.
                                    if (avatarView.getTag(R.id.iv_avatar) != teacher) {
                                        return;
                                    }
                                    // The placeholder shows until the image is ready; no
                                    // animation, and disk cache set to ALL.
                                    req.dontAnimate()
                                            .placeholder(config.getPlaceholderRes())
                                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                            .into(avatarView);
                                }
                            }, errorHandler);
                } else {
                    // Cancels any earlier Glide request on this view so it can't overwrite the
                    // placeholder later.
                    Glide.clear(avatarView);
                    avatarView.setImageResource(config.getPlaceholderRes());
                }

                // A new listener on each bind captures this row's lesson, so a recycled row never
                // opens the earlier lesson.
                replayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ReplayActivity.class);
                        Bundle bundle = new Bundle();
                        // The replay screen receives only the lesson id, under the key "lesson".
                        bundle.putString("lesson", lesson.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            // 课程时间，格式化展示
            private String formatTime(Lesson lesson) {
                Calendar beginCalendar = Calendar.getInstance();
                // Begin and end times are in seconds, scaled to milliseconds for Calendar.
                beginCalendar.setTimeInMillis(lesson.getBeginTime() * 1000);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(lesson.getEndTime() * 1000);
                // The end shows only hours and minutes, so its date is never shown, even if it
                // falls on another day.
                SimpleDateFormat endFormat = new SimpleDateFormat("HH:mm");

                // Example: begin 09:00 and end 10:30 give yyyy-MM-dd 09:00~10:30.
                return String.format("%s~%s", dateFormat.format(beginCalendar.getTime()),
                        endFormat.format(endCalendar.getTime()));
            }
        }
    }

    /**
     * Supplied by the host: teacher lookup for a lesson, a string resource for a missing teacher
     * name, and a drawable resource for avatar placeholders.
     */
    public interface ReplayTabConfig {
        User findUser(Lesson lesson);
        int getDefaultNameRes();
        int getPlaceholderRes();
    }
}
