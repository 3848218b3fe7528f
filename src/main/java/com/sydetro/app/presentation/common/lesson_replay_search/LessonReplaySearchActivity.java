/*
 * Lets the user pick subjects and a time range for filtering lesson replays, editing a working
 * LessonReplaySearch that is handed to StateManager only when confirm is pressed. onCreate seeds
 * the custom-range dates, maps each subject code to its checkbox, copies the stored search into
 * both the widgets and the working search, and only then attaches listeners. After that, the
 * checkbox and radio callbacks keep the working search in step with the widgets, and the two date
 * labels open pickers that rewrite the custom range. Back discards the working search, and clear
 * empties it without touching the stored one.
 */
package com.sydetro.app.presentation.common.lesson_replay_search;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.b.a.b_2;
import com.sydetro.app.R;
import com.sydetro.app.model.statemanager.LessonReplaySearch;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.util.bizapi.Const;

import f.a.b.a.c_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LessonReplaySearchActivity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener{
    @c_2(a = R.id.iv_back)
    private ImageView backButton;

    @c_2(a = R.id.cb_chinese)
    private CheckBox chineseCheckBox;

    @c_2(a = R.id.cb_math)
    private CheckBox mathCheckBox;

    @c_2(a = R.id.cb_english)
    private CheckBox englishCheckBox;

    @c_2(a = R.id.cb_physics)
    private CheckBox physicsCheckBox;

    @c_2(a = R.id.cb_chemistry)
    private CheckBox chemistryCheckBox;

    @c_2(a = R.id.cb_history)
    private CheckBox historyCheckBox;

    @c_2(a = R.id.cb_geography)
    private CheckBox geographyCheckBox;

    @c_2(a = R.id.cb_politics)
    private CheckBox politicsCheckBox;

    @c_2(a = R.id.cb_biology)
    private CheckBox biologyCheckBox;

    @c_2(a = R.id.rg_time)
    private RadioGroup timeRangeGroup;

    @c_2(a = R.id.rb_last_week)
    private RadioButton lastWeekButton;

    @c_2(a = R.id.rb_last_month)
    private RadioButton lastMonthButton;

    @c_2(a = R.id.rb_last_three_month)
    private RadioButton lastThreeMonthButton;

    @c_2(a = R.id.rb_custom_time)
    private RadioButton customTimeButton;

    @c_2(a = R.id.ll_input_custom_time)
    private LinearLayout customTimeLayout;

    @c_2(a = R.id.tv_begintime)
    private TextView beginTimeView;

    @c_2(a = R.id.tv_endtime)
    private TextView endTimeView;

    @c_2(a = R.id.btn_clear)
    private Button clearButton;

    @c_2(a = R.id.btn_confirm)
    private Button confirmButton;

    /**
     * Start and end of the custom range, each kept equal to the date shown in its label; assign
     * them only through setBeginDate and setEndDate so the two never drift apart.
     */
    private Date beginDate;
    private Date endDate;
    /**
     * Maps each Const.Subject code to its checkbox; restoreSearch, clearFilters and the checkbox
     * listener all work from this map, so a subject with no entry here has no box and is not
     * cleared by clearFilters.
     */
    private HashMap<Integer,CheckBox> subjectCheckBoxes;

    /**
     * Working copy of the search, separate from the instance StateManager holds until confirm
     * stores this one.
     */
    LessonReplaySearch lessonSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_replay_search);

        b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));

        f.a.b_2.b().a(this);

        // Starts empty; restoreSearch fills it from the stored search.
        lessonSearch = new LessonReplaySearch(null,null);

        //获取当前时间三个月前的时间，秒数为0（生成的搜索条件是秒数为0）
        Calendar threeMonthsAgo = Calendar.getInstance();
        // Calendar.add clamps the day to the target month's length, so the 31st, three months back
        // into a 30-day month, becomes the 30th.
        threeMonthsAgo.add(Calendar.MONTH,-3);

        // toDate drops the time of day, so both defaults are midnight of their day.
        setBeginDate(toDate(threeMonthsAgo));

        setEndDate(toDate(Calendar.getInstance()));

        //科目
        subjectCheckBoxes = new HashMap<>();
        subjectCheckBoxes.put(Const.Subject.chinese,chineseCheckBox);
        subjectCheckBoxes.put(Const.Subject.math,mathCheckBox);
        subjectCheckBoxes.put(Const.Subject.english,englishCheckBox);
        subjectCheckBoxes.put(Const.Subject.physics,physicsCheckBox);
        subjectCheckBoxes.put(Const.Subject.chemistry,chemistryCheckBox);
        subjectCheckBoxes.put(Const.Subject.history,historyCheckBox);
        subjectCheckBoxes.put(Const.Subject.geography,geographyCheckBox);
        subjectCheckBoxes.put(Const.Subject.politics,politicsCheckBox);
        subjectCheckBoxes.put(Const.Subject.biology,biologyCheckBox);

        // Must run after the map is filled, which it reads, and after the default dates are set,
        // because a restored custom range overwrites them.
        restoreSearch();

        //设置事件
        backButton.setOnClickListener(this);
        // Listeners are attached only after restoreSearch, so the setChecked calls made while
        // restoring do not reach onCheckedChanged; restoreSearch updates lessonSearch itself.
        for(Map.Entry<Integer,CheckBox> entry : subjectCheckBoxes.entrySet()){
            entry.getValue().setOnCheckedChangeListener(this);
        }
        timeRangeGroup.setOnCheckedChangeListener(this);

        beginTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // 退出此界面
                finish();
                break;

            case R.id.tv_begintime:
                // The picker opens on the day currently held in beginDate.
                Calendar beginTime = Calendar.getInstance();
                beginTime.setTime(beginDate);
                DatePickerDialog beginDatePickerDialog = new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,int month, int dayOfMonth) {
                                Calendar calendar = Calendar.getInstance();
                                // clear() zeroes every field, so hours and minutes are zero as
                                // well as seconds, and the picked day starts at midnight instead
                                // of carrying the current time of day.
                                calendar.clear();
                                //秒数为0
                                calendar.set(year,month,dayOfMonth);
                                // The field is updated before applyCustomTime, which reads
                                // beginDate and endDate.
                                setBeginDate(calendar.getTime());

                                //设置自定义时间的开始时间
                                applyCustomTime();

                            }
                        },
                        beginTime.get(Calendar.YEAR),
                        beginTime.get(Calendar.MONTH),
                        beginTime.get(Calendar.DAY_OF_MONTH));

                beginDatePickerDialog.show();
                break;

            case R.id.tv_endtime:
                Calendar endTime = Calendar.getInstance();
                endTime.setTime(endDate);
                DatePickerDialog endDatePickerDialog = new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,int month, int dayOfMonth) {
                                Calendar calendar = Calendar.getInstance();
                                // Zeroes the time fields for the same reason as the begin picker,
                                // so the end is midnight of the picked day.
                                calendar.clear();
                                //秒数为0
                                calendar.set(year,month,dayOfMonth);
                                // The field is updated before applyCustomTime, which reads it.
                                setEndDate(calendar.getTime());

                                //设置自定义时间的结束时间
                                applyCustomTime();
                            }
                        },
                        endTime.get(Calendar.YEAR),
                        endTime.get(Calendar.MONTH),
                        endTime.get(Calendar.DAY_OF_MONTH));

                endDatePickerDialog.show();
                break;

            case R.id.btn_clear:
                // 执行重置操作
                clearFilters();
                break;

            case R.id.btn_confirm:
                // 执行搜索操作
                StateManager.getInstance().setReplaySearch(lessonSearch);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Identity scan over the nine map entries to find the subject code of the box that
        // changed.
        for(Map.Entry<Integer,CheckBox> entry : subjectCheckBoxes.entrySet()){
            if(entry.getValue() == buttonView){
                if(isChecked){
                    lessonSearch.addSubject(entry.getKey());
                }
                else{
                    lessonSearch.clearSubject(entry.getKey());
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checkedId of -1, sent when the group is cleared, falls through to default and leaves
        // the time unchanged.
        switch (checkedId) {
            case R.id.rb_last_week:
                // 上周
                lessonSearch.setTime(new LessonReplaySearch.LastWeek());
                // INVISIBLE hides the custom inputs but keeps their space in the layout.
                customTimeLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb_last_month:
                // 上月
                lessonSearch.setTime(new LessonReplaySearch.LastMonth());
                customTimeLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb_last_three_month:
                // 近三个月
                lessonSearch.setTime(new LessonReplaySearch.LastThreeMonth());
                customTimeLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb_custom_time:
                // 自定义时间
                lessonSearch.setTime(new LessonReplaySearch.CustomTime(beginDate,endDate));
                customTimeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Resets every widget, then copies subjects and time from the stored search into both the
     * widgets and lessonSearch; it reads getSubjects and getTime from StateManager's search
     * without a null check on that search.
     */
    private void restoreSearch(){

        //自定义时间控件隐藏
        customTimeLayout.setVisibility(View.INVISIBLE);

        //清除科目选择控件选择
        for(Map.Entry<Integer,CheckBox> entry : subjectCheckBoxes.entrySet()){
            entry.getValue().setChecked(false);
        }

        //清除时间选择控件选择
        this.timeRangeGroup.clearCheck();

        // Only read here; lessonSearch gets its own values below.
        LessonReplaySearch replaySearch = StateManager.getInstance().getReplaySearch();

        //设置科目选择控件选择

        Set<Integer> subjects = replaySearch.getSubjects();
        // A null subject set leaves every box unchecked.
        if(subjects != null){
            for(int key : subjects){
                lessonSearch.addSubject(key);

                // A stored code with no box is still added to lessonSearch, but nothing is shown
                // for it.
                CheckBox checkBox = subjectCheckBoxes.get(key);
                if(checkBox != null){
                    checkBox.setChecked(true);
                }
            }
        }

        //设置时间选择控件选择

        LessonReplaySearch.TimeRange time = replaySearch.getTime();
        // A fresh TimeRange of the same kind goes into lessonSearch; a null time, or a subtype not
        // listed here, leaves no time and no radio button checked.
        if(time != null){
            if(time instanceof LessonReplaySearch.LastWeek){
                lessonSearch.setTime(new LessonReplaySearch.LastWeek());
                lastWeekButton.setChecked(true);
            }
            else if(time instanceof LessonReplaySearch.LastMonth){
                lessonSearch.setTime(new LessonReplaySearch.LastMonth());
                lastMonthButton.setChecked(true);
            }
            else if(time instanceof LessonReplaySearch.LastThreeMonth){
                lessonSearch.setTime(new LessonReplaySearch.LastThreeMonth());
                lastThreeMonthButton.setChecked(true);
            }
            else if(time instanceof LessonReplaySearch.CustomTime){
                // The stored range holds Calendars, while this screen keeps Dates, so both bounds
                // are converted below.
                LessonReplaySearch.CustomTime customTime = (LessonReplaySearch.CustomTime) time;
                Calendar begin = customTime.getBeginTime();
                Calendar end = customTime.getEndTime();
                lessonSearch.setTime(new LessonReplaySearch.CustomTime(begin,end));
                customTimeButton.setChecked(true);
                customTimeLayout.setVisibility(View.VISIBLE);

                // These locals shadow the fields; setBeginDate and setEndDate write the fields and
                // labels, so the pickers later open on the restored days.
                Date beginDate = new Date();
                beginDate.setTime(begin.getTimeInMillis());
                setBeginDate(beginDate);

                Date endDate = new Date();
                endDate.setTime(end.getTimeInMillis());
                setEndDate(endDate);
            }
        }
    }

    /**
     * Empties lessonSearch and the widgets but does not write to StateManager; only confirm does.
     */
    private void clearFilters(){
        // clearCheck reports -1 to the group listener, which takes the default branch, so the time
        // is nulled explicitly on the next line.
        this.timeRangeGroup.clearCheck();

        lessonSearch.setTime(null);

        for(Map.Entry<Integer,CheckBox> entry : subjectCheckBoxes.entrySet()){
            // setChecked(false) fires the listener only for boxes that were checked, which then
            // clears that subject; the explicit clearSubject below covers every mapped code either
            // way.
            entry.getValue().setChecked(false);
            lessonSearch.clearSubject(entry.getKey());
        }

    }

    /**
     * Replaces whatever time lessonSearch held with a custom range from the current fields, so
     * picking a date switches the search to a custom range.
     */
    private void applyCustomTime(){
        lessonSearch.setTime(new LessonReplaySearch.CustomTime(beginDate,endDate));
    }

    private void setBeginDate(Date date) {
        // A new formatter per call, using the default locale and time zone; a date at midnight
        // prints as its own day in yyyy-MM-dd form.
        String minDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        beginTimeView.setText(minDate);
        beginDate = date;
    }

    private void setEndDate(Date date) {
        String maxDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        endTimeView.setText(maxDate);
        endDate = date;
    }

    /**
     * Keeps only the year, month and day of the given calendar; a calendar at 15:42:07.250 becomes
     * 00:00:00.000 on the same day.
     */
    private Date toDate(Calendar calendar) {
        Calendar startTime = Calendar.getInstance();
        startTime.clear();
        startTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return startTime.getTime();
    }
}
