/*
 * Runs the teacher's side of a live whiteboard lesson: onCreate builds the controller, renderer,
 * and toggle groups for audio, the page list and drawing tools, then wires every button to onClick
 * and whiteboard touches to onTouch. The controller arrives through accept and drives most of the
 * later work. Its view callbacks re-post onto the main-thread Handler before touching widgets. The
 * active drawing tool turns touch events into addPoint or removeGraphics calls. Picked images are
 * compressed, uploaded and added as pages off the main thread.
 */
package com.sydetro.app.presentation.teacher.normal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydetro.app.R;
import com.sydetro.app.model.board.DataCallback;
import com.sydetro.app.model.board.preload.ResultCallback;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.model.page.PageInfo;
import com.sydetro.app.model.page.BoardPoint;
import com.sydetro.app.presentation.base.gl.MapView;
import com.sydetro.app.presentation.base.imagepicker.ImagePickerHelper;
import com.sydetro.app.presentation.base.loader.ImageLoader;
import com.sydetro.app.presentation.base.loader.ThumbnailLoader;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.base.toggle.ToggleGroup;
import com.sydetro.app.presentation.base.toggle.ToggleItem;
import com.sydetro.app.presentation.base.touch.EmptyTouchListener;
import com.sydetro.app.presentation.base.touch.PathTouchHandler;
import com.sydetro.app.presentation.base.touch.PointTouchHandler;
import com.sydetro.app.presentation.base.touch.TouchListener;
import com.sydetro.app.presentation.base.upload.UploadManager;
import com.sydetro.app.presentation.common.livesession.LiveSessionPresenter;
import com.sydetro.app.presentation.common.livesession.SessionContract;
import com.sydetro.app.presentation.views.PagesView;
import com.sydetro.app.presentation.views.TagSelectorDialog;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.error.ErrorInfo;
import com.sydetro.app.error.Response;
import com.sydetro.app.util.bizapi.ds.User;
import com.a.a.d_2;
import com.a.a.e_2;
import com.lzy.imagepicker.bean.ImageItem;

import id.zelory.compressor.Compressor;
import f.a.b.a.c_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity serves as its own click, touch, page-change, page-result, data and session-view
 * listener, so every callback below funnels into this one object.
 */
public class TeacherNormalActivity extends AppCompatActivity implements
        View.OnClickListener, View.OnTouchListener, ResultCallback,
        DataCallback, SessionContract.SessionView, PagesView.OnPageChangeListener {

    /**
     * Shared tag-named logger; used for tool selection, drawn points and swallowed upload errors.
     */
    private static final d_2 logger = e_2.a(TeacherNormalActivity.class.getSimpleName()).a();

    @c_2(a = R.id.iv_pencil_blue)
    private ImageView pencilBlueImage;

    @c_2(a = R.id.iv_pencil_red)
    private ImageView pencilRedImage;

    @c_2(a = R.id.iv_erase)
    private ImageView eraserImage;

    /**
     * Groups the blue pen, red pen and eraser; selecting one by view id runs that item's
     * listeners, which replace currentTool.
     */
    private ToggleGroup drawToolSwitch;

    /**
     * Strategy that receives every whiteboard touch in onTouch; swapped by the drawToolSwitch
     * listeners between a point drawer, a path eraser and EmptyTouchListener.
     */
    private TouchListener currentTool;

    /**
     * Holds a LessonPresenter; the field type is ErrorHandler, so it also receives dispatched
     * errors from the thumbnail loader, uploads, avatar loads and the compression thread.
     */
    private ErrorHandler presenter;

    /**
     * Session controller handed in through accept; every board change (points, erasures, pages,
     * tags, mic state) goes through it, and onDestroy releases it.
     */
    private SessionContract.SessionPresenter whiteboardControl;

    @c_2(a = R.id.sv_whiteboard)
    private GLSurfaceView whiteboardView;

    /**
     * Renderer attached to the GLSurfaceView; onResult passes each loaded BoardPage to it.
     */
    private MapView renderer;

    @c_2(a = R.id.pb_loading)
    private ProgressBar loadingBar;

    @c_2(a = R.id.btn_leave)
    private Button leaveButton;

    @c_2(a = R.id.iv_teacher)
    private ImageView teacherImage;

    @c_2(a = R.id.iv_student)
    private ImageView studentImage;

    @c_2(a = R.id.iv_student_state)
    private ImageView studentStateImage;

    @c_2(a = R.id.iv_teacher_sound_muted)
    private ImageView teacherMutedImage;

    @c_2(a = R.id.iv_student_sound_muted)
    private ImageView studentMutedImage;

    /**
     * Single-item group for the teacher mute icon; its two listeners turn the mic off or on and
     * swap the icon to match.
     */
    private ToggleGroup muteSwitch;

    @c_2(a = R.id.iv_show_pages)
    private ImageView showPagesImage;

    @c_2(a = R.id.iv_prev_page)
    private ImageView prevPageImage;

    @c_2(a = R.id.iv_next_page)
    private ImageView nextPageImage;

    @c_2(a = R.id.ll_pages)
    private LinearLayout pagesLayout;

    @c_2(a = R.id.rv_pages)
    private PagesView pagesView;

    @c_2(a = R.id.tv_page_current)
    private TextView currentPageText;

    @c_2(a = R.id.tv_page_total)
    private TextView totalPageText;

    @c_2(a = R.id.ll_pages_background)
    private LinearLayout pagesBackground;

    /**
     * Single-item group for the page-list icon; its two listeners show or hide the page strip and
     * recolor its background.
     */
    private ToggleGroup pagesSwitch;

    @c_2(a = R.id.iv_mark)
    private ImageView markImage;

    @c_2(a = R.id.iv_new_page)
    private ImageView newPageImage;

    @c_2(a = R.id.iv_new_blank_page)
    private ImageView newBlankPageImage;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread; session callbacks use it because views may only be changed there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teacher_normal);
        com.b.a.b_2.a(this,
                getResources().getColor(R.color.colorStatusBarCommon));
        f.a.b_2.b().a(this);

        //创建Presenter
        presenter = new LessonPresenter(this);
        // The launching intent must carry extras with a "lesson" string; it is passed on to
        // LiveSessionPresenter to identify the session.
        String lesson = getIntent().getExtras().getString("lesson");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Thumbnails are sized to the screen's pixel dimensions and report failures to the
        // presenter.
        ThumbnailLoader thumbnailLoader = new ThumbnailLoader(width, height, presenter);
        // Wraps the presenter so any dispatched error also hides the loading spinner; the hide is
        // posted because dispatch may be called off the main thread.
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void dispatch(Response response) {
                presenter.dispatch(response);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        // whiteboardControl is assigned only in accept, so this constructor must
        // hand the controller back through that callback before execute() below. Otherwise execute()
        // throws a NullPointerException.
        new LiveSessionPresenter(
                this, lesson, thumbnailLoader, this,
                this, this, this.presenter,
                errorHandler);
        //启动控制器(Controller)
        whiteboardControl.execute();

        //显示加载中图标
        showLoading();

        //手势处理
        whiteboardView.setOnTouchListener(this);
        // Built after the touch listener is set; pages delivered to onResult are shown through
        // this renderer.
        renderer = new MapView(whiteboardView);

        //离开按钮事件
        leaveButton.setOnClickListener(this);

        //切换静音
        teacherMutedImage.setOnClickListener(this);
        // The first listener mutes the mic and shows the mute icon; the second re-enables it and
        // shows the sound icon.
        muteSwitch = new ToggleGroup(new ToggleItem(
                teacherMutedImage.getId(), new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                // Mic state is changed on the controller before the icon, so the icon follows the
                // request.
                whiteboardControl.setMicEnabled(false);
                teacherMutedImage.setImageResource(R.drawable.class_mute);
            }
        }, new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                whiteboardControl.setMicEnabled(true);
                teacherMutedImage.setImageResource(R.drawable.class_sound);
            }
        }));

        //切换PPT列表
        showPagesImage.setOnClickListener(this);
        prevPageImage.setOnClickListener(this);
        nextPageImage.setOnClickListener(this);
        pagesView.setOnPageChangeListener(this);
        // The first listener makes the page strip visible with the "show" background color; the
        // second hides it (GONE, so it frees layout space) with the "hide" color.
        pagesSwitch = new ToggleGroup(new ToggleItem(showPagesImage.getId(), new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                showPagesImage.setImageResource(R.drawable.class_ppt_switch_top);
                pagesLayout.setVisibility(View.VISIBLE);
                pagesBackground.setBackgroundColor(getResources()
                        .getColor(R.color.activity_teacher_normal_pages_background_show_color));
            }
        }, new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                showPagesImage.setImageResource(R.drawable.class_ppt_switch_bottom);
                pagesLayout.setVisibility(View.GONE);
                pagesBackground.setBackgroundColor(getResources()
                        .getColor(R.color.activity_teacher_normal_pages_background_hide_color));
            }
        }));

        //添加标签事件
        markImage.setOnClickListener(this);

        //添加页事件
        newBlankPageImage.setOnClickListener(this);
        newPageImage.setOnClickListener(this);

        //添加画线事件
        pencilBlueImage.setOnClickListener(this);
        pencilRedImage.setOnClickListener(this);
        eraserImage.setOnClickListener(this);
        // Three items, one per tool; each has a listener that installs its tool and a listener
        // that sets the "default" icon and installs EmptyTouchListener, so touches then do
        // nothing.
        drawToolSwitch = new ToggleGroup(new ToggleItem(
                pencilBlueImage.getId(), new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                logger.a("select drawer");
                pencilBlueImage.setImageResource(R.drawable.class_pen_blue_normal);
                // The long given here comes back as color in onPointUpdate and is sent with every
                // point of the stroke.
                currentTool = new PointTouchHandler(0xFF00L,
                        new PointTouchHandler.PointListener() {
                            @Override
                            public void onPointUpdate(String lineId, long color, float x, float y) {
                                logger.b("draw: %f:%f", x, y);
                                // Each point is forwarded with the pen's line id, so the
                                // controller can group points into one stroke.
                                whiteboardControl.addPoint(lineId, color, x, y);
                            }
                        });
            }
        }, new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                logger.a("select undrawer");
                pencilBlueImage.setImageResource(R.drawable.class_pen_blue_default);
                currentTool = new EmptyTouchListener();
            }
        }), new ToggleItem(
                pencilRedImage.getId(), new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                logger.a("select drawer");
                pencilRedImage.setImageResource(R.drawable.class_pen_red_normal);
                // Same as the blue pen but with its own color constant and icon; both pens share
                // the addPoint forwarding.
                currentTool = new PointTouchHandler(0xFF000000L,
                        new PointTouchHandler.PointListener() {
                            @Override
                            public void onPointUpdate(String lineId, long color, float x, float y) {
                                logger.b("draw: %f:%f", x, y);
                                whiteboardControl.addPoint(lineId, color, x, y);
                            }
                        });
            }
        }, new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                logger.a("select undrawer");
                pencilRedImage.setImageResource(R.drawable.class_pen_red_default);
                currentTool = new EmptyTouchListener();
            }
        }), new ToggleItem(
                eraserImage.getId(), new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                logger.a("select eraser");
                eraserImage.setImageResource(R.drawable.class_eraser_normal);
                // The eraser collects a whole touch path and hands it over once as a list of
                // BoardPoints rather than per point.
                currentTool = new PathTouchHandler(new PathTouchHandler.PathListener() {
                    @Override
                    public void onPath(List<BoardPoint> points) {
                        logger.a("erase: all");
                        // The collected path is sent to the controller, which decides which
                        // graphics it removes.
                        whiteboardControl.removeGraphics(points);
                    }
                });
            }
        }, new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                logger.a("select uneraser");
                eraserImage.setImageResource(R.drawable.class_eraser_default);
                currentTool = new EmptyTouchListener();
            }
        }));
    }

    /**
     * The student-state icon is shown alongside the spinner and stays visible until
     * onRemoteUserJoined hides it.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        studentStateImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy so the session is torn down once the activity's own
        // teardown has run.
        whiteboardControl.release();
    }

    /**
     * Called by the session with the page list; it is re-posted so loadPages touches the adapter
     * on the UI thread.
     */
    @Override
    public void onPagesLoaded(List<PageInfo> pageItems) {
        //渲染所有图片
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadPages(pageItems);
            }
        });
    }

    @Override
    public void onPageInserted(final String pageId, final boolean before, final PageInfo pageItem) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                insertPage(pageId, before, pageItem);
            }
        });
    }

    @Override
    public void onCurrentPageChanged(final String pageId) {
        //显示指定的图片
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectPage(pageId);
            }
        });
    }

    /**
     * A session reset closes the activity through leaveClass, which in turn triggers onDestroy and
     * releases the controller.
     */
    @Override
    public void onReset() {
        //离开课堂
        handler.post(new Runnable() {
            @Override
            public void run() {
                leaveClass();
            }
        });
    }

    @Override
    public void onPagesReordered(final List<String> items) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reorderPages(items);
            }
        });
    }

    /**
     * Either user may be null; loadAvatars skips a null user and leaves that image as it is.
     */
    @Override
    public void showParticipants(final User teacher, final User student) {
        //显示用户头像
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAvatars(teacher, student);
            }
        });
    }

    /**
     * Local join and leave, and the teacher-muted callback below, are accepted but cause no UI
     * change here.
     */
    @Override
    public void onLocalUserJoined() {

    }

    @Override
    public void onLocalUserLeft() {

    }

    @Override
    public void showTeacherMuted(boolean muted) {

    }

    /**
     * The student coming online hides the offline icon; onRemoteUserLeft shows it again.
     */
    @Override
    public void onRemoteUserJoined() {
        //学员上线
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideStudentState();
            }
        });
    }

    @Override
    public void onRemoteUserLeft() {
        //学员下线
        handler.post(new Runnable() {
            @Override
            public void run() {
                showStudentState();
            }
        });
    }

    @Override
    public void showStudentMuted(final boolean muted) {
        //学员禁音
        handler.post(new Runnable() {
            @Override
            public void run() {
                setStudentMuted(muted);
            }
        });
    }

    /**
     * Errors from the session are displayed through showError on the UI thread, which filters some
     * codes.
     */
    @Override
    public void showRemoteMessage(final int err, final String msg) {
        //显示通信异常
        handler.post(new Runnable() {
            @Override
            public void run() {
                showError(err, msg);
            }
        });
    }

    @Override
    public void onResult(BoardPage page) {
        // Each loaded page is handed straight to the renderer for display.
        renderer.show(page);
    }

    /**
     * Called back by the LiveSessionPresenter created in onCreate; from here on whiteboardControl
     * is usable.
     */
    @Override
    public void accept(SessionContract.SessionPresenter control) {
        //设置Controller
        whiteboardControl = control;
    }

    /**
     * Dispatches on the clicked view's id; every id listed here was registered with this listener
     * in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_leave:
                //返回按钮
                finish();
                break;
            case R.id.iv_teacher_sound_muted:
                // Selecting by this id drives muteSwitch's listeners, flipping the mic.
                muteSwitch.select(v.getId());
                //无break，继续执行下一分支
            case R.id.iv_show_pages:
                pagesSwitch.select(v.getId());
                break;
            case R.id.iv_prev_page:
                pagesView.prevPage();
                break;
            case R.id.iv_next_page:
                pagesView.nextPage();
                break;
            case R.id.iv_mark:
                // Records the click time so the offset sent with the tag reflects how long the
                // teacher spent choosing.
                final long startTime = System.currentTimeMillis();
                TagSelectorDialog dialog = new TagSelectorDialog(this);
                dialog.setListener(new TagSelectorDialog.TagSelectedListener() {
                    @Override
                    public void onTagSelected(String tag) {
                        // The difference in milliseconds is divided by 1000f to give seconds as a
                        // float, e.g. a 2500 ms gap has magnitude 2.5.
                        float offset = (startTime - System.currentTimeMillis())/1000f;
                        whiteboardControl.addTag(tag, offset);
                        Toast.makeText(TeacherNormalActivity.this, R.string.activity_teacher_normal_add_tag_success, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                break;
            case R.id.iv_new_page:
                // Request code 100 is the one onActivityResult checks before reading the picked
                // image.
                new ImagePickerHelper().openPicker(this, 100);
                break;
            // A blank page is added from a URL held in string resources, using the same addPage
            // call as uploaded images; the toast is shown straight away, before the controller
            // confirms.
            case R.id.iv_new_blank_page:
                //添加空白页
                whiteboardControl.addPage(
                        getString(R.string.activity_teacher_normal_url_blank_page), false);
                Toast.makeText(this, R.string.activity_teacher_normal_add_blank_page_success, Toast.LENGTH_LONG).show();
                break;
            // All three tool ids go to one group, so picking a tool runs that group's listeners.
            case R.id.iv_erase:
            case R.id.iv_pencil_blue:
            case R.id.iv_pencil_red:
                drawToolSwitch.select(v.getId());
                break;
        }
    }

    /**
     * Handles the image picker's result: takes the first chosen image, compresses it on a new
     * thread, uploads it and adds the returned URL as a page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1004 is handled; any other result code is ignored silently.
        if (resultCode == 1004) {
            // A null intent or a request code other than the picker's 100 falls to the "nothing
            // selected" toast.
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images =
                        (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // An empty selection returns without any message.
                if (images.size() == 0) {
                    return;
                }

                // Only the first picked image is used, even when more than one is returned.
                final String path = images.get(0).path;
                // Compression and upload run on a plain background thread because both do file and
                // network I/O that must stay off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The image is scaled to at most 1920x1080 and re-encoded as JPEG at
                            // quality 75 before upload, which keeps the file small.
                            File thumb = new Compressor(TeacherNormalActivity.this)
                                    .setMaxWidth(1920)
                                    .setMaxHeight(1080)
                                    .setQuality(75)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .compressToFile(new File(path));
                            //上传
                            UploadManager.getInstance().upload(
                                    TeacherNormalActivity.this,
                                    thumb.getPath(), new UploadManager.UploadCallback() {
                                        @Override
                                        public void onUploaded(String url) {
                                            // The upload callback adds the hosted image as a page,
                                            // with the same false flag used for blank pages.
                                            whiteboardControl.addPage(
                                                    url, false);
                                        }
                                    }, presenter);
                        } catch (IOException e) {
                            // I/O failures during compression are reported through the presenter
                            // with code -1 and the exception text.
                            presenter.dispatch(new ErrorInfo(-1, e.toString()));
                        } catch (Exception e) {
                            // Any other exception is only logged, so the teacher sees no message
                            // for it.
                            logger.a("", e);
                        }
                    }
                }).start();
            } else {
                Toast.makeText(this, "没有选择", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The tool's return value goes straight back to Android; returning true for ACTION_DOWN is
     * what keeps later move and up events coming to this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return currentTool.onTouch(v, event);
    }

    /**
     * Updates the page counter for every change but only tells the session about changes the
     * teacher made.
     */
    @Override
    public void onPageChanged(boolean changedByClick, int index, int count, PagesView.Page page) {
        // The index is zero-based, so index 2 with count 5 shows "3" and "/5".
        currentPageText.setText(String.format("%d", index+1));
        totalPageText.setText(String.format("/%d", count));
        // Changes with changedByClick false, such as selectPage applying a remote page switch,
        // only update the counter, so they are not sent back to the session.
        if(changedByClick) {
            whiteboardControl.switchPage(page.getId());
        }
    }

    /**
     * Hides the spinner because the first page list marks the end of loading, then replaces the
     * adapter contents.
     */
    public void loadPages(List<PageInfo> pages) {
        //隐藏加载中图标
        loadingBar.setVisibility(View.INVISIBLE);
        // Only each page's id and name are kept for the strip.
        List<PagesView.Page> entries = new ArrayList<PagesView.Page>();
        for(PageInfo info : pages) {
            entries.add(new PagesView.Page(info.getId(), info.getName()));
        }
        pagesView.getPageAdapter().setPages(entries);
    }

    /**
     * Places the new page before or after pageId according to the before flag.
     */
    private void insertPage(String pageId, boolean before, PageInfo page) {
        pagesView.getPageAdapter().insertPage(pageId, before,
                new PagesView.Page(page.getId(), page.getName()));
    }

    /**
     * Moves the strip to the given page, passing false as the first argument.
     */
    private void selectPage(String pageId) {
        pagesView.setPageById(false, pageId);
    }

    private void leaveClass() {
        finish();
    }

    /**
     * Rearranges the strip to follow the ordered id list from the session.
     */
    private void reorderPages(List<String> pageIds) {
        pagesView
                .getPageAdapter()
                .reorderPages(pageIds);
    }

    /**
     * Loads each non-null participant's avatar through the shared ImageLoader; failures go to the
     * presenter.
     */
    public void loadAvatars(User teacher, User student) {
        if(teacher != null) {
            ImageLoader.getInstance().loadImage(teacher.getAvatar(), new ImageLoader.DrawableCallback() {
                @Override
                public void onDrawableReady(com.bumptech.glide.DrawableTypeRequest<GlideUrlModel> req) {
                    // Animation is turned off, a role-specific placeholder shows until the image
                    // arrives, and both source and resized images are cached on disk.
                    req.dontAnimate().placeholder(R.drawable.class_teacher_head).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .into(teacherImage);
                }
            }, presenter);
        }
        // Same request for the student, using the student placeholder and the student ImageView.
        if(student != null) {
            ImageLoader.getInstance().loadImage(student.getAvatar(), new ImageLoader.DrawableCallback() {
                @Override
                public void onDrawableReady(com.bumptech.glide.DrawableTypeRequest<GlideUrlModel> req) {
                    req.dontAnimate().placeholder(R.drawable.class_stu_head).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .into(studentImage);
                }
            }, presenter);
        }
    }

    /**
     * Hidden with INVISIBLE, not GONE, so the icon's space stays reserved and the layout does not
     * shift.
     */
    private void hideStudentState() {
        studentStateImage.setVisibility(View.INVISIBLE);
    }

    private void showStudentState() {
        studentStateImage.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the same mute and sound drawables as the teacher icon, picked by the flag.
     */
    private void setStudentMuted(boolean muted) {
        if(muted) {
            studentMutedImage.setImageResource(R.drawable.class_mute);
        } else {
            studentMutedImage.setImageResource(R.drawable.class_sound);
        }
    }

    /**
     * Shows the message with its code in brackets, e.g. msg "timeout" and err 5 give "timeout(5)".
     */
    private void showError(int err, String msg) {
        // Code 117 is never shown; every other code produces a long toast.
        if (err != 117) {
            Toast.makeText(this, String.format("%s(%d)", msg, err), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inner class, so each instance holds a reference to the activity; it is the object stored in
     * presenter and dispatched to by errorHandler.
     */
    private class LessonPresenter extends BasePresenter {
        public LessonPresenter(Context context) {
            super(context);
        }

        /**
         * Adds nothing to the base handling; every response is processed as BasePresenter defines.
         */
        @Override
        protected void handleResult(Response response) {
            super.handleResult(response);
        }
    }
}
