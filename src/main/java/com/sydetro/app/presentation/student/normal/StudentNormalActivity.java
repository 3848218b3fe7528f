/*
 * Runs a student's live whiteboard lesson screen. It reads the lesson id from the launching intent
 * and builds a LiveSessionPresenter, which hands back a SessionPresenter through accept; that
 * presenter is then started. Session events come back through the SessionView, DataCallback and
 * ResultCallback methods, and most of them post to the main-thread Handler before touching views,
 * while rendered pages go straight to the MapView renderer. Input flows the other way: surface
 * touches go to whichever TouchListener the pencil or eraser toggle installed, and onClick routes
 * buttons to paging, tags, new pages or the microphone. Session, upload and image-loading errors
 * all go to a NormalPresenter.
 */
package com.sydetro.app.presentation.student.normal;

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

import com.a.a.d_2;
import com.a.a.e_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.error.ErrorInfo;
import com.sydetro.app.error.Response;
import com.sydetro.app.model.board.DataCallback;
import com.sydetro.app.model.board.preload.ResultCallback;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.model.page.PageInfo;
import com.sydetro.app.model.page.BoardPoint;
import com.sydetro.app.presentation.base.loader.ImageLoader;
import com.sydetro.app.presentation.base.loader.ThumbnailLoader;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;
import com.sydetro.app.presentation.base.imagepicker.ImagePickerHelper;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.base.gl.MapView;
import com.sydetro.app.presentation.base.toggle.ToggleGroup;
import com.sydetro.app.presentation.base.toggle.ToggleItem;
import com.sydetro.app.presentation.base.touch.EmptyTouchListener;
import com.sydetro.app.presentation.base.touch.PathTouchHandler;
import com.sydetro.app.presentation.base.touch.PointTouchHandler;
import com.sydetro.app.presentation.base.upload.UploadManager;
import com.sydetro.app.presentation.common.livesession.LiveSessionPresenter;
import com.sydetro.app.presentation.common.livesession.SessionContract.SessionPresenter;
import com.sydetro.app.presentation.common.livesession.SessionContract.SessionView;
import com.sydetro.app.presentation.views.PagesView;
import com.sydetro.app.presentation.views.TagSelectorDialog;
import com.sydetro.app.util.bizapi.ds.User;
import com.lzy.imagepicker.bean.ImageItem;
import id.zelory.compressor.Compressor;

import f.a.b.a.c_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StudentNormalActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener, ResultCallback, DataCallback, SessionView,
        PagesView.OnPageChangeListener {

    private static final d_2 logger
            = e_2.a(StudentNormalActivity.class.getSimpleName()).a();

    @c_2(a = R.id.pb_loading)
    private ProgressBar loadingBar;
    @c_2(a = R.id.btn_leave)
    private Button leaveButton;
    @c_2(a = R.id.iv_teacher)
    private ImageView teacherAvatar;
    @c_2(a = R.id.iv_teacher_state)
    private ImageView teacherState;

    @c_2(a = R.id.iv_student)
    private ImageView studentAvatar;
    @c_2(a = R.id.iv_teacher_sound_muted)
    private ImageView teacherMutedIcon;
    @c_2(a = R.id.iv_student_sound_muted)
    private ImageView studentMutedIcon;
    private ToggleGroup muteToggle;

    // whiteboard
    @c_2(a = R.id.sv_whiteboard)
    private GLSurfaceView whiteboardView;
    /**
     * Draws each BoardPage delivered through onResult onto whiteboardView, the same surface whose
     * touches feed toolHandler.
     */
    private MapView renderer;

    @c_2(a = R.id.iv_show_pages)
    private ImageView showPagesButton;
    @c_2(a = R.id.iv_prev_page)
    private ImageView prevPageButton;
    @c_2(a = R.id.iv_next_page)
    private ImageView nextPageButton;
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
    private ToggleGroup pagesToggle;

    @c_2(a = R.id.iv_mark)
    private ImageView markButton;
    @c_2(a = R.id.iv_new_page)
    private ImageView newPageButton;
    @c_2(a = R.id.iv_new_blank_page)
    private ImageView newBlankPageButton;

    // pencil
    @c_2(a = R.id.iv_pencil)
    private ImageView pencilButton;

    // eraser
    @c_2(a = R.id.iv_erase)
    private ImageView eraseButton;

    // pencil, eraser
    private ToggleGroup toolToggle;

    /**
     * Receives every touch on whiteboardView through onTouch and is replaced whenever a pencil or
     * eraser toggle listener fires.
     */
    private com.sydetro.app.presentation.base.touch.TouchListener toolHandler;

    /**
     * Set only in accept; every addPoint, addPage, addTag, switchPage and release call goes
     * through it.
     */
    private SessionPresenter whiteboard;
    /**
     * Holds the NormalPresenter that is passed as the ErrorHandler to the session, thumbnails,
     * avatar loading and uploads.
     */
    private ErrorHandler presenter;

    /**
     * Created while the activity is constructed on the main thread, so its posted runnables run on
     * the main looper where views may be changed.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_normal);

        // 设置状态栏颜色
        com.b.a.b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));

        f.a.b_2.b().a(this);

        presenter = new NormalPresenter(this);

        Bundle bundle = getIntent().getExtras();
        // The lesson id comes from the "lesson" extra; the screen size read next sizes the
        // ThumbnailLoader built alongside it.
        String lessonId = bundle.getString("lesson");

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // The activity is passed three times, once for each callback interface it implements. The
        // wrapping ErrorHandler forwards each response to presenter and then hides the loading bar
        // on the main thread, so a failed load does not leave the spinner showing.
        new LiveSessionPresenter(this, lessonId,
                new ThumbnailLoader(width, height, presenter),
                this, this, this, presenter, new ErrorHandler() {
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
        });
        // whiteboard is assigned only in accept, so this call depends on the
        // LiveSessionPresenter built above having passed itself in through that callback;
        // otherwise execute() throws a NullPointerException.
        whiteboard.execute();

        // The spinner stays until loadPages or an error hides it; the teacher state icon stays
        // until onLocalUserJoined hides it.
        showLoadingState();

        // 画板
        whiteboardView.setOnTouchListener(this);
        renderer = new MapView(whiteboardView);

        // mute
        leaveButton.setOnClickListener(this);
        studentMutedIcon.setOnClickListener(this);
        // The first listener turns the microphone off and shows class_mute, the second turns it on
        // and shows class_sound; ToggleGroup.select decides which one runs on a click.
        muteToggle = new ToggleGroup(new ToggleItem(studentMutedIcon.getId(), new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                whiteboard.setMicEnabled(false);
                studentMutedIcon.setImageResource(R.drawable.class_mute);
            }
        }, new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                whiteboard.setMicEnabled(true);
                studentMutedIcon.setImageResource(R.drawable.class_sound);
            }
        }));

        // show or hide pages
        showPagesButton.setOnClickListener(this);
        prevPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        pagesView.setOnPageChangeListener(this);
        // The first listener opens the page strip with the top arrow and the "show" background
        // colour. The second hides it with GONE, so the strip takes no layout space, and switches
        // to the bottom arrow and "hide" colour.
        pagesToggle = new ToggleGroup(new ToggleItem(showPagesButton.getId(), new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                showPagesButton.setImageResource(R.drawable.class_ppt_switch_top);
                pagesLayout.setVisibility(View.VISIBLE);
                pagesBackground.setBackgroundColor(getResources().getColor(R.color.activity_student_normal_pages_background_show_color));
            }
        }, new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                showPagesButton.setImageResource(R.drawable.class_ppt_switch_bottom);
                pagesLayout.setVisibility(View.GONE);
                pagesBackground.setBackgroundColor(getResources().getColor(R.color.activity_student_normal_pages_background_hide_color));
            }
        }));

        // mark
        markButton.setOnClickListener(this);

        // new page and new blank page
        newBlankPageButton.setOnClickListener(this);
        newPageButton.setOnClickListener(this);

        // pencil and eraser
        pencilButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        // In each tool item the first listener installs a handler that sends strokes to the
        // session, and the second installs an EmptyTouchListener, so the surface stops drawing or
        // erasing.
        toolToggle = new ToggleGroup(
            // drawer
            new ToggleItem(pencilButton.getId(), new ToggleItem.ToggleListener() {
                @Override
                public void onToggle() {
                    logger.a("select drawer");
                    pencilButton.setImageResource(R.drawable.class_pen_black_normal);
                    // The handler is built with colour 0L and reports each point with its line id;
                    // every point is forwarded as is to whiteboard.addPoint.
                    toolHandler = new PointTouchHandler(0L, new PointTouchHandler.PointListener() {
                        @Override
                        public void onPointUpdate(String lineId, long color, float x, float y) {
                            logger.b("draw: %f:%f", x, y);
                            whiteboard.addPoint(lineId, color, x, y);
                        }
                    });
                }
            }, new ToggleItem.ToggleListener() {
                @Override
                public void onToggle() {
                    logger.a("select undrawer");
                    pencilButton.setImageResource(R.drawable.class_pen_black_default);
                    toolHandler = new EmptyTouchListener();
                }
            }),
            // eraser
            new ToggleItem(eraseButton.getId(), new ToggleItem.ToggleListener() {
                @Override
                public void onToggle() {
                    logger.a("select eraser");
                    eraseButton.setImageResource(R.drawable.class_eraser_normal);
                    // The eraser collects a whole path of BoardPoints and hands the full list to
                    // removeGraphics in one call, not point by point.
                    toolHandler = new PathTouchHandler(new PathTouchHandler.PathListener() {
                        @Override
                        public void onPath(List<BoardPoint> points) {
                            logger.a("erase: all");
                            whiteboard.removeGraphics(points);
                        }
                    });
                }
            }, new ToggleItem.ToggleListener() {
                @Override
                public void onToggle() {
                    logger.a("select uneraser");
                    eraseButton.setImageResource(R.drawable.class_eraser_default);
                    toolHandler = new EmptyTouchListener();
                }
            })
        );
    }

    private void showLoadingState() {
        loadingBar.setVisibility(View.VISIBLE);
        teacherState.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is released only here, so leaving through the leave button or onReset also
        // reaches this release.
        whiteboard.release();
    }

    @Override // 页码加载
    public void onPagesLoaded(final List<PageInfo> pageItems) {
        // Posted so the adapter is changed on the main thread; the list is captured as a final
        // parameter for the runnable. The other posting callbacks below follow the same pattern.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadPages(pageItems);
            }
        });
    }

    @Override // 页码更新
    public void onPageInserted(final String pageId, final boolean before, final PageInfo pageItem) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                addPage(pageId, before, pageItem);
            }
        });
    }

    @Override // 显示页码
    public void onCurrentPageChanged(final String id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectPage(id);
            }
        });
    }

    @Override
    public void onReset() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A reset from the session ends the screen rather than reloading pages.
                finishActivity();
            }
        });
    }

    @Override // 页码删除
    public void onPagesReordered(final List<String> pageIds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reorderPages(pageIds);
            }
        });
    }

    @Override // 展示用户信息
    public void showParticipants(final User local, final User remote) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAvatars(local, remote);
            }
        });
    }

    @Override
    public void onLocalUserJoined() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideTeacherState();
            }
        });
    }

    @Override
    public void onLocalUserLeft() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showTeacherState();
            }
        });
    }

    @Override
    public void onRemoteUserJoined() {

    }

    @Override
    public void onRemoteUserLeft() {

    }

    @Override
    public void showTeacherMuted(final boolean muted) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The teacher's mute icon follows the session's muted flag; the student's own icon
                // is driven only by muteToggle.
                updateMuteIcon(muted);
            }
        });
    }

    @Override
    public void showStudentMuted(boolean muted) {

    }

    @Override
    public void showRemoteMessage(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showError(code, message);
            }
        });
    }

    @Override
    public void onResult(BoardPage page) {
        // Unlike the SessionView callbacks, this is not posted to handler; the page goes straight
        // to MapView.show.
        renderer.show(page);
    }

    @Override
    public void accept(SessionPresenter presenter) {
        // The LiveSessionPresenter constructed in onCreate is expected to call this before
        // whiteboard.execute() runs there.
        this.whiteboard = presenter;
    }

    @Override
    public void onClick(final View v) {
        switch(v.getId()) {
            case R.id.btn_leave: {
                // Only finishes the activity; the session release happens later in onDestroy.
                finish();
                break;
            }
            case R.id.iv_show_pages: {
                pagesToggle.select(v.getId());
                break;
            }
            case R.id.iv_prev_page: {
                pagesView.prevPage();
                break;
            }
            case R.id.iv_next_page: {
                pagesView.nextPage();
                break;
            }
            case R.id.iv_student_sound_muted: {
                muteToggle.select(v.getId());
                break;
            }
            case R.id.iv_mark: {
                // The start time is taken when the dialog opens. On selection the offset is
                // (startTime - now) / 1000 seconds: opened at 10,000 ms and chosen at 12,500 ms
                // gives (10000 - 12500) / 1000 = -2.5.
                final long startTime = System.currentTimeMillis();
                TagSelectorDialog dialog = new TagSelectorDialog(this);
                dialog.setListener(new TagSelectorDialog.TagSelectedListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onTagSelected(String value) {
                        float offset = (float) (startTime - System.currentTimeMillis()) / 1000;
                        whiteboard.addTag(value, offset);
                        Toast.makeText(StudentNormalActivity.this, R.string.activity_student_normal_add_tag_success, Toast.LENGTH_LONG).show();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.iv_new_page: {
                // Request code 100 must match the requestCode check in onActivityResult, or the
                // picked image is ignored.
                new ImagePickerHelper().openPicker(this, 100);
                break;
            }
            case R.id.iv_new_blank_page: {
                // 添加一个空白页
                whiteboard.addPage(getString(R.string.activity_student_normal_url_blank_page), false);
                Toast.makeText(this, R.string.activity_student_normal_add_blank_page_success, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.iv_pencil:
            case R.id.iv_erase: {
                // Both tool buttons go through one ToggleGroup, and the group's select decides
                // which listener of which item runs.
                this.toolToggle.select(v.getId());
                break;
            }
            default:
                break;
        }
    }

    @Override // 图片选择回调
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 is handled; any other result code does nothing, not even the toast
        // below.
        if (resultCode == 1004) {
            // Null data or a request code other than 100 falls through to the "nothing selected"
            // toast.
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // An empty selection returns quietly; only the first picked image is used even if
                // several are returned.
                if (images.size() == 0) {
                    return;
                }
                final String imagePath = images.get(0).path;

                // 压缩图片上传
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Compressor compressor = new Compressor(StudentNormalActivity.this);
                            // The picture is limited to 1920 by 1080 and re-encoded as JPEG at
                            // quality 75 before upload.
                            File imageFile = compressor
                                    .setMaxWidth(1920)
                                    .setMaxHeight(1080)
                                    .setQuality(75)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .compressToFile(new File(imagePath));

                            // The key returned by the upload becomes the new page's address
                            // through whiteboard.addPage(key, false).
                            UploadManager.getInstance().upload(StudentNormalActivity.this, imageFile.getPath(), new UploadManager.UploadCallback() {
                                @Override
                                public void onUploaded(String key) {
                                    whiteboard.addPage(key, false);
                                }
                            }, StudentNormalActivity.this.presenter);
                        } catch (IOException e) {
                            // 压缩或上传失败
                            StudentNormalActivity.this.presenter.dispatch(new ErrorInfo(-1, e.toString()));
                        } catch (Exception e) {
                            // 压缩或上传失败
                            logger.a("", e);
                        }
                    }
                });
                t.start();
            } else {
                Toast.makeText(this, "没有选择", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch is delegated to the current tool handler, and its return value decides
        // whether the touch is consumed, as View.OnTouchListener requires.
        return this.toolHandler.onTouch(v, event);
    }

    @Override // 页码切换
    public void onPageChanged(boolean sendToSession, int index, int size, PagesView.Page page) {
        // index is zero-based and shown one-based: index 2 of size 5 displays "3" and "/5".
        currentPageText.setText(String.format("%d", index + 1));
        totalPageText.setText(String.format("/%d", size));

        // Only changes with sendToSession set are sent to the session; selectPage passes false for
        // page changes that the session itself announced.
        if (sendToSession) {
            whiteboard.switchPage(page.getId());
        }
    }

    /**
     * Hides the spinner, then replaces the adapter's pages with id and name pairs in the order
     * received; an empty list leaves the strip empty.
     */
    public void loadPages(List<PageInfo> pageItems) {
        loadingBar.setVisibility(View.INVISIBLE);
        List<PagesView.Page> pages = new ArrayList<PagesView.Page>();
        for (PageInfo item: pageItems) {
            pages.add(new PagesView.Page(item.getId(), item.getName()));
        }
        pagesView.getPageAdapter().setPages(pages);
    }

    /**
     * pageId and before are passed through to the adapter unchanged.
     */
    private void addPage(String pageId, boolean before, PageInfo pageItem) {
        // The new page is built from pageItem's id and name; where it goes relative to pageId is
        // left to insertPage.
        pagesView.getPageAdapter().insertPage(pageId, before, new PagesView.Page(pageItem.getId(), pageItem.getName()));
    }

    private void selectPage(String pageId) {
        // false keeps this session-driven selection from being sent back through switchPage in
        // onPageChanged.
        pagesView.setPageById(false, pageId);
    }

    private void finishActivity() {
        finish();
    }

    private void reorderPages(List<String> pageIds) {
        // The adapter receives the session's id order directly; this activity keeps no page list
        // of its own.
        pagesView.getPageAdapter().reorderPages(pageIds);
    }

    /**
     * local's avatar goes into teacherAvatar and remote's into studentAvatar, each with its own
     * placeholder. A null user is skipped, so its view keeps whatever it showed before.
     */
    public void updateAvatars(User local, User remote) {
        if (local != null) {
            ImageLoader.getInstance().loadImage(local.getAvatar(), new ImageLoader.DrawableCallback() {
                @Override
                public void onDrawableReady(com.bumptech.glide.DrawableTypeRequest<GlideUrlModel> requestBuilder) {
                    // dontAnimate avoids a fade when the avatar replaces the placeholder, and
                    // DiskCacheStrategy.ALL caches both the source and the transformed image.
                    requestBuilder.dontAnimate()
                            .placeholder(R.drawable.class_teacher_head)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(teacherAvatar);
                }
            }, presenter);
        }
        if (remote != null) {
            ImageLoader.getInstance().loadImage(remote.getAvatar(), new ImageLoader.DrawableCallback() {
                @Override
                public void onDrawableReady(com.bumptech.glide.DrawableTypeRequest<GlideUrlModel> requestBuilder) {
                    requestBuilder.dontAnimate()
                            .placeholder(R.drawable.class_stu_head)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(studentAvatar);
                }
            }, presenter);
        }
    }

    private void hideTeacherState() {
        teacherState.setVisibility(View.INVISIBLE);
    }

    private void showTeacherState() {
        teacherState.setVisibility(View.VISIBLE);
    }

    /**
     * true shows the mute drawable and false the sound drawable, matching the images the student's
     * own toggle uses.
     */
    private void updateMuteIcon(boolean isConnecting) {
        if (isConnecting) {
            teacherMutedIcon.setImageResource(R.drawable.class_mute);
        } else {
            teacherMutedIcon.setImageResource(R.drawable.class_sound);
        }
    }

    private void showError(int code, String message) {
        // Code 117 is dropped silently. Any other code shows "message(code)", so message "Network
        // error" with code 3 shows "Network error(3)".
        switch (code) {
            case 117: {
                break;
            }
            default: {
                Toast.makeText(this, String.format("%s(%d)", message, code), Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * A concrete BasePresenter bound to this activity's context. handleResult adds nothing to the
     * base behaviour, so errors are handled exactly as BasePresenter does.
     */
    private class NormalPresenter extends BasePresenter {

        public NormalPresenter(Context context) {
            super(context);
        }

        @Override
        protected void handleResult(Response result) {
            super.handleResult(result);
        }
    }
}
