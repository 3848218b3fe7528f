/*
 * Shows a calendar as the first row of a pull-to-refresh list, with one row per lesson of the
 * current day below it. The first view creation builds the calendar and a LessonPresenterImpl,
 * which hands itself back through accept. onStart runs the presenter, and date taps, month changes
 * and pulls are forwarded to it. Every presenter callback into the view is posted to the
 * fragment's Handler before it touches widgets. Rows read user names, avatars and one target
 * screen from the LessonHost, so setHost must be called before any row is bound.
 */
package com.sydetro.app.presentation.common.lessontab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.error.Response;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.presentation.base.loader.ImageLoader;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.common.prepare.PrepareActivity;
import com.sydetro.app.presentation.common.replay.ReplayActivity;
import com.sydetro.app.presentation.views.LessonCalendar;
import com.sydetro.app.util.bizapi.ds.User;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LessonFragment extends Fragment
    implements LessonContract.LessonView,
    OnDateSelectedListener,
    OnMonthChangedListener,
    PtrHandler {
  /**
   * Supplied by the hosting screen through setHost. Rows use it for the class that the in-class
   * action opens, the user shown for a lesson, and the fallback avatar and name resources.
   */
  public static interface LessonHost {
    Class getNormalActivity();
    User findUser(Lesson lesson);
    int getDefaultAvatarRes();
    int getDefaultNameRes();
  }

  @f.a.b.a.c_2(a = R.id.ptr)
  private PtrClassicFrameLayout refreshLayout;
  @f.a.b.a.c_2(a = R.id.lessonsView)
  private ListView lessonList;

  /**
   * Created along with the fragment, so it posts to the looper of the thread that constructed it.
   * Presenter callbacks and refresh completion all run through it.
   */
  private Handler handler = new Handler();
  private ErrorHandler errorHandler;
  /**
   * Set only by accept, which LessonPresenterImpl's constructor calls. onStart and the listeners
   * assume it is already set.
   */
  private LessonContract.LessonPresenter presenter;
  /**
   * Kept when the view is recreated. It is built, and the presenter with it, only while this field
   * is null, and it is then reused as list row 0.
   */
  private LessonCalendar calendar;
  private LessonItemBuilder itemBuilder;
  private LessonAdapter adapter;
  private LessonHost host;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
    final View layout = inflater.inflate(R.layout.fragment_lesson, container, false);
    f.a.b_2.b().a(this, layout);

    // A new handler is made on every view creation. The presenter keeps the one from the creation
    // that built it, while pull-to-refresh wraps whichever handler is current.
    errorHandler = new BasePresenter(this.getContext());
    if (calendar == null) {
      calendar = (LessonCalendar) LayoutInflater.from(getActivity()).inflate(R.layout.view_calendar, null, false);
      calendar.setTileHeight((int) getResources().getDimension(R.dimen.view_calendar_tile_height));
      calendar.decorateSelected((CalendarDay) null);
      calendar.decorateToday((CalendarDay) null);
      calendar.decorateLessons((LessonCalendar.DayFilter) null);
      calendar.refresh();
      calendar.setOnDateChangedListener(this);
      calendar.setOnMonthChangedListener(this);
      // The constructor registers the presenter through accept, so no variable is needed here.
      new LessonPresenterImpl(this, errorHandler);
    }

    refreshLayout.getHeaderView().setBackgroundColor(getResources().getColor(R.color.view_lesson_listview_background_color));
    // Makes checkCanDoRefresh and onRefreshBegin below the callbacks for pulls on this layout.
    refreshLayout.setPtrHandler(this);

    // Builder and adapter are made anew with each view, but row 0 of the adapter is still the
    // retained calendar.
    itemBuilder = new LessonItemBuilder();
    adapter = new LessonAdapter();
    lessonList.setAdapter(adapter);

    return layout;
  }

  @Override
  public void onStart() {
    super.onStart();

    // On every start the presenter shows the range with no days marked, clears the list, and
    // reloads the range around its current date with displayCache true.
    presenter.execute();
  }

  @Override
  public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
    // The tapped day becomes both the selected and the current date in the presenter, and only
    // that day's lessons are reloaded.
    presenter.selectDate(date.getCalendar());
  }

  @Override
  public void onMonthChanged(
          MaterialCalendarView widget,
          final CalendarDay date) {
    // Deferred to the handler, so the presenter's range reload starts after this listener has
    // returned.
    handler.post(new Runnable() {
      @Override
      public void run() {
        presenter.setVisibleMonth(date.getCalendar());
      }
    });
  }

  @Override
  public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
    // Uses the library's default test of whether the content can be pulled down, so a pull starts
    // only when the list is scrolled to the top.
    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
  }

  /**
   * The spinner is stopped either by showDateRange, when the range result reaches the view, or by
   * the wrapper below, whichever comes first.
   */
  @Override
  public void onRefreshBegin(PtrFrameLayout frame) {
    // On pull-to-refresh, the wrapper hands the response to errorHandler first and then posts
    // refreshLayout.refreshComplete() to the handler's thread.
    presenter.loadLessons(new ErrorHandler() {
      @Override
      public void dispatch(Response response) {
        errorHandler.dispatch(response);

        handler.post(new Runnable() {
          @Override
          public void run() {
            refreshLayout.refreshComplete();
          }
        });
      }
    });
  }

  /**
   * beginDate (always "now" from the presenter) is marked as today and endDate as the selected
   * day. Days are marked by the given filter, and any running pull-to-refresh is ended.
   */
  @Override
  public void showDateRange(
      final Calendar beginDate, final Calendar endDate, final LessonContract.DateFilter filter) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        calendar.updateToday(CalendarDay.from(beginDate));
        calendar.selectDay(CalendarDay.from(endDate));
        // Adapts the presenter's Calendar-based filter to the widget's CalendarDay type.
        calendar.updateLessonFilter(new LessonCalendar.DayFilter(){
          @Override
          public boolean matches(CalendarDay day) {
            return filter.isEnabled(day.getCalendar());
          }
        });
        // Redraws once, after today, the selection and the lesson filter have all changed.
        calendar.refresh();
        // Also reached when no pull is running. Here it ends a pull as soon as fresh range data
        // has been applied.
        refreshLayout.refreshComplete();
      }
    });
  }

  @Override
  public void showLessons(final List<Lesson> lessons) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Replaces the adapter's contents on the handler's thread, so the list and its
        // notification change together.
        adapter.setLessons(lessons);
      }
    });
  }

  /**
   * Called from LessonPresenterImpl's constructor, before onStart can use the presenter.
   */
  @Override
  public void accept(LessonContract.LessonPresenter element) {
    this.presenter = element;
  }

  public void setHost(LessonHost host) {
    this.host = host;
  }

  /**
   * Position 0 is always the shared calendar, and position p >= 1 shows lessons[p - 1]. An empty
   * lesson list therefore still shows the calendar.
   */
  private class LessonAdapter extends BaseAdapter {
    private final int TYPE_HEADER = 0;
    private final int TYPE_LESSON = 1;
    private final int TYPE_OTHER = 2;

    private ArrayList<Lesson> lessons = new ArrayList<Lesson>();

    /**
     * The passed list is copied into the adapter's own list, so later changes to it do not reach
     * the adapter.
     */
    public void setLessons(List<Lesson> newLessons) {
      lessons.clear();
      lessons.addAll(newLessons);
      notifyDataSetChanged();
    }

    /**
     * Separate types keep the list from recycling a lesson row into position 0, or the calendar
     * into a lesson row. The values 0 and 1 must stay below getViewTypeCount().
     */
    @Override
    public int getItemViewType(int position) {
      return position == 0 ? TYPE_HEADER : TYPE_LESSON;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public int getCount() {
      // One extra row for the calendar: 3 lessons give 4 rows.
      return lessons.size() + 1;
    }

    @Override
    public Object getItem(int position) {
      return getLesson(position);
    }

    public Lesson getLesson(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      // The same calendar instance is returned every time, and convertView is ignored for this
      // row.
      if (position == 0) {
        view = calendar;
      } else {
        Lesson lesson = lessons.get(position - 1);
        // Because of the view types, a non-null convertView here is a lesson row whose tag holds a
        // ViewHolder.
        view = convertView == null ? itemBuilder.createView(lesson) : itemBuilder.bindView(convertView, lesson);
      }
      return view;
    }
  }

  /**
   * createView inflates a row and stores a ViewHolder as its tag. bindView reads that tag back
   * when the list recycles the row, and both then bind the lesson in the same way.
   */
  private class LessonItemBuilder {
    public View createView(Lesson lesson) {
      final View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_lesson, null, false);
      ViewHolder holder = new ViewHolder();
      holder.typeText = view.findViewById(R.id.tv_type);
      holder.timeText = view.findViewById(R.id.tv_time);
      holder.subjectText = view.findViewById(R.id.tv_subject);
      holder.avatarView = view.findViewById(R.id.iv_avatar);
      holder.nameText = view.findViewById(R.id.tv_username);
      holder.actionButton = view.findViewById(R.id.btn_act);
      // bindView depends on this tag; a recycled row without it would fail the cast.
      view.setTag(holder);

      bindItem(holder, lesson);
      return view;
    }

    public View bindView(View view, Lesson lesson) {
      ViewHolder holder = (ViewHolder) view.getTag();
      bindItem(holder, lesson);
      return view;
    }

    private void bindItem(final ViewHolder holder, final Lesson lesson) {
      // A trial lesson gets the "try" label; every other lesson gets the "formal" label.
      if (lesson.isTrial()) {
        holder.typeText.setText(R.string.view_lesson_try);
      } else {
        holder.typeText.setText(R.string.view_lesson_formal);
      }
      holder.timeText.setText(formatTime(lesson));
      holder.subjectText.setText(lesson.getSubject());
      // A null user means the row falls back to the host's default name and avatar.
      final User user = host.findUser(lesson);
      if (user != null) {
        holder.nameText.setText(user.getNickname());
      } else {
        holder.nameText.setText(host.getDefaultNameRes());
      }
      // A recycled row drops the avatar it was loading for its earlier lesson.
      holder.avatarView.setTag(R.id.iv_avatar, user);
      if (user != null) {
        // The image callback may arrive after the row has been rebound. If the row is bound to
        // user A and then to user B, A's callback finds B in the tag and returns without loading.
        ImageLoader.getInstance().loadImage(user.getAvatar(), new ImageLoader.DrawableCallback() {
          @Override
          public void onDrawableReady(DrawableTypeRequest<GlideUrlModel> builder) {
            if (holder.avatarView.getTag(R.id.iv_avatar) != user) {
              return;
            }
            // Sets no animation, the host's placeholder and Glide's ALL disk cache strategy.
            // into() then attaches the request to this avatar view.
            builder.dontAnimate().placeholder(host.getDefaultAvatarRes()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.avatarView);
          }
        }, new ErrorHandler() {
          @Override
          public void dispatch(Response response) {

          }
        });
      } else {
        // Cancels any Glide request still pending on this view, so a late load cannot cover the
        // default avatar set next.
        Glide.clear(holder.avatarView);
        holder.avatarView.setImageResource(host.getDefaultAvatarRes());
      }

      // Each of the five handled states sets both the text and a new click listener, so a recycled
      // button does not keep the previous lesson's target.
      bindAction(holder.actionButton, lesson);
    }

    private void bindAction(Button button, Lesson lesson) {
      Lesson.LessonStatus status = lesson.getState();
      switch (status) {
        case Prepare:
          bindPreviewAction(button, lesson);
          break;
        case Class:
          bindNormalAction(button, lesson);
          break;
        case Replay:
          bindReplayAction(button, lesson);
          break;
        case Cancel:
          bindCancelAction(button, lesson);
          break;
        case Unknown:
          bindUnknownAction(button, lesson);
          break;
      }
    }

    private void bindPreviewAction(Button button, final Lesson lesson) {
      button.setText(R.string.view_lesson_act_preview);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Each opening action passes the lesson id as the string extra "lesson" to the screen it
          // starts.
          Intent intent = new Intent(getActivity(), PrepareActivity.class);
          Bundle bundle = new Bundle();
          bundle.putString("lesson", lesson.getId());
          intent.putExtras(bundle);
          startActivity(intent);
        }
      });
    }

    private void bindNormalAction(Button button, final Lesson lesson) {
      button.setText(R.string.view_lesson_act_normal);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The screen started here is whatever class the host returns, unlike the fixed preview
          // and replay screens.
          Intent intent = new Intent(getActivity(), host.getNormalActivity());
          Bundle bundle = new Bundle();
          bundle.putString("lesson", lesson.getId());
          intent.putExtras(bundle);
          startActivity(intent);
        }
      });
    }

    private void bindReplayAction(Button button, final Lesson lesson) {
      button.setText(R.string.view_lesson_act_replay);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(), ReplayActivity.class);
          Bundle bundle = new Bundle();
          bundle.putString("lesson", lesson.getId());
          intent.putExtras(bundle);
          startActivity(intent);
        }
      });
    }

    private void bindCancelAction(Button button, Lesson lesson) {
      button.setText(R.string.view_lesson_act_cancel);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Only shows a short toast; nothing is started.
          Toast.makeText(getActivity(),"已取消", Toast.LENGTH_SHORT).show();
        }
      });
    }

    private void bindUnknownAction(Button button, Lesson lesson) {
      button.setText(R.string.view_lesson_unknown);
      // The empty listener still replaces the one left by the row's previous lesson.
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
      });
    }

    /**
     * The lesson times are in seconds, hence the multiplication by 1000 to get milliseconds. The
     * result uses the default time zone, e.g. "09:00-09:45".
     */
    private String formatTime(Lesson lesson) {
      Calendar beginCal = Calendar.getInstance();
      beginCal.setTimeInMillis(lesson.getBeginTime() * 1000L);

      Calendar endCal = Calendar.getInstance();
      endCal.setTimeInMillis(lesson.getEndTime() * 1000L);

      SimpleDateFormat format = new SimpleDateFormat("HH:mm");
      return String.format("%s-%s", format.format(beginCal.getTime()), format.format(endCal.getTime()));
    }
  }

  /**
   * Holds one lesson row's child views so recycled rows skip the findViewById lookups.
   */
  private class ViewHolder {
    TextView typeText;
    TextView timeText;
    TextView subjectText;
    CircleImageView avatarView;
    TextView nameText;
    Button actionButton;
  }
}
