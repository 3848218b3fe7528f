/*
 * Shows the pages of a lesson's PPT: a PagesView strip lists them, and the selected page is drawn
 * on a GLSurfaceView through MapView. onCreate reads the lesson id and builds a ThumbnailLoader
 * sized to the screen. It then creates PreparePresenterImpl with this Activity as both its draw
 * listener and its view. The presenter calls showPages with the page list and onResult with
 * rendered pages. Page changes in the strip flow back through selectPage, and onDestroy stops the
 * presenter.
 */
package com.sydetro.app.presentation.common.prepare;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.model.page.PageInfo;
import com.sydetro.app.model.board.preload.ResultCallback;
import com.sydetro.app.presentation.base.gl.MapView;
import com.sydetro.app.presentation.base.loader.ThumbnailLoader;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.base.toggle.ToggleGroup;
import com.sydetro.app.presentation.base.toggle.ToggleItem;
import com.sydetro.app.presentation.views.PagesView;

import f.a.b.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class PrepareActivity extends AppCompatActivity implements View.OnClickListener,
        ResultCallback, PrepareContract.PrepareView, PagesView.OnPageChangeListener {

    @c_2(a = R.id.sv_whiteboard)
    private GLSurfaceView whiteboardView;
    @c_2(a = R.id.btn_leave)
    private Button btnLeave;
    @c_2(a = R.id.iv_show_pages)
    private ImageView ivShowPages;
    @c_2(a = R.id.iv_prev_page)
    private ImageView ivPrevPage;
    @c_2(a = R.id.iv_next_page)
    private ImageView ivNextPage;
    @c_2(a = R.id.ll_pages)
    private LinearLayout llPages;
    @c_2(a = R.id.rv_pages)
    private PagesView pagesView;
    @c_2(a = R.id.tv_page_current)
    private TextView tvPageCurrent;
    @c_2(a = R.id.tv_page_total)
    private TextView tvPageTotal;
    @c_2(a = R.id.ll_pages_background)
    private LinearLayout llPagesBackground;

    private MapView whiteboard;
    private ToggleGroup pageSwitcher;

    private Handler handler = new Handler();
    private ErrorHandler errorHandler;

    private PrepareContract.PreparePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare);

        com.b.a.b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));

        f.a.b_2.b().a(this);

        errorHandler = new BasePresenter(this);

        // The Intent must carry a lesson extra; if it has no extras at all, getExtras returns null
        // and this line throws.
        String lessonId = getIntent().getExtras().getString("lesson");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Sized to the display's pixel width and height in the current orientation.
        ThumbnailLoader loader = new ThumbnailLoader(width, height, errorHandler);
        // the presenter hands itself back through accept()
        new PreparePresenterImpl(lessonId, loader, this, this, errorHandler);
        presenter.execute();

        whiteboard = new MapView(whiteboardView);

        btnLeave.setOnClickListener(this);
        ivShowPages.setOnClickListener(this);
        ivPrevPage.setOnClickListener(this);
        ivNextPage.setOnClickListener(this);
        pagesView.setOnPageChangeListener(this);

        // One toggle item on the show-pages button. Its first listener swaps the arrow icon, makes
        // the page strip visible and applies the show background colour. The second listener does
        // the reverse with the hide icon and colour.
        pageSwitcher = new ToggleGroup(new ToggleItem(ivShowPages.getId(), new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                ivShowPages.setImageResource(R.drawable.class_ppt_switch_top);
                llPages.setVisibility(View.VISIBLE);
                llPagesBackground.setBackgroundColor(getResources().getColor(R.color.activity_prepare_pages_background_show_color));
            }
        }, new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                ivShowPages.setImageResource(R.drawable.class_ppt_switch_bottom);
                llPages.setVisibility(View.GONE);
                llPagesBackground.setBackgroundColor(getResources().getColor(R.color.activity_prepare_pages_background_hide_color));
            }
        }));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Lets the presenter release its page cache once the screen is destroyed, after which its
        // selectPage calls do nothing.
        presenter.stop();
    }

    @Override
    public void showPages(List<PageInfo> pages) {
        // Whatever thread delivers the pages, the PagesView update runs on the Handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updatePages(pages);
            }
        });
    }

    @Override
    public void onResult(BoardPage page) {
        // Called as the draw listener given to the page cache; it draws directly, without going
        // through the Handler.
        whiteboard.show(page);
    }

    @Override
    public void accept(PrepareContract.PreparePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_leave:
                finish();
                break;

            case R.id.iv_show_pages:
                pageSwitcher.select(v.getId());
                break;

            case R.id.iv_prev_page:
                pagesView.prevPage();
                break;

            case R.id.iv_next_page:
                pagesView.nextPage();
                break;
        }
    }

    @Override
    public void onPageChanged(boolean user, int page, int total, PagesView.Page p) {
        // PagesView counts pages from 0 while the labels count from 1: page 0 of 5 reads 1 and /5.
        tvPageCurrent.setText(String.format("%d", page+1));
        tvPageTotal.setText(String.format("/%d", total));
        // Every change, whatever the user flag says, asks the presenter to load that page.
        presenter.selectPage(page);
    }

    public void updatePages(List<PageInfo> pages){
        List<PagesView.Page> entries = new ArrayList<>();
        for(PageInfo p : pages){
            entries.add(new PagesView.Page(p.getId(), p.getName()));
        }
        // Each PageInfo's id and name become a PagesView entry in the same order. List positions
        // therefore match the indices the presenter later receives in selectPage.
        pagesView.getPageAdapter().setPages(entries);
        // Resets the strip to index 0 after the list is replaced.
        pagesView.setPage(true, 0);
    }

}
