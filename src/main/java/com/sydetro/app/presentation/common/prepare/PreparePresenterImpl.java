/*
 * Loads a lesson's PPT and feeds its pages to the prepare view and to a PageCache. execute starts
 * PptLoader, which fetches the lesson from LessonRepository, reads its PPT id and then requests
 * the PPT. loadPages turns the pages into PageInfo entries for the view and builds the PageCache
 * that loads them with the renderer and draw listener. pptPlayer is the state shared by loadPages,
 * selectPage and stop. It is null before loading finishes and after stop, and selectPage does
 * nothing while it is null.
 */
package com.sydetro.app.presentation.common.prepare;

import com.sydetro.app.callback.PptListener;
import com.sydetro.app.callback.PptRequest;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.error.NoPptError;
import com.sydetro.app.model.page.PageInfo;
import com.sydetro.app.model.board.preload.ImageLoader;
import com.sydetro.app.model.board.preload.ResultCallback;
import com.sydetro.app.model.pagecache.PageCache;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.model.session.LessonRepository;
import com.sydetro.app.util.bizapi.ds.ResPPT;
import com.sydetro.app.util.bizapi.ds.ResPPTPage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PreparePresenterImpl implements PrepareContract.PreparePresenter{

    private final String lessonId;
    private final ImageLoader renderer;
    private final ResultCallback drawListener;
    private final PrepareContract.PrepareView view;
    private final ErrorHandler errorHandler;

    private PageCache pptPlayer;

    public PreparePresenterImpl(String lessonId, ImageLoader renderer, ResultCallback drawListener,
                                PrepareContract.PrepareView view, ErrorHandler errorHandler){
        this.lessonId = lessonId;
        this.renderer = renderer;
        this.drawListener = drawListener;
        this.view = view;
        this.view.accept(this);

        this.errorHandler = errorHandler;
    }

    @Override
    public void execute() {
        PptLoader loader = new PptLoader(lessonId, new PptLoader.PptLoadCallback() {
            @Override
            public void onLoaded(Lesson lesson, ResPPT result) {
                loadPages(lesson, result);
            }
        }, errorHandler);
        loader.load();
    }

    private synchronized void loadPages(Lesson lesson, ResPPT result){
        ArrayList<ResPPTPage> rs = result.getPages();
        // A missing or empty page list is reported as NoPptError, and the view receives no pages.
        if(rs == null || rs.size() == 0){
            errorHandler.dispatch(new NoPptError(-1, "non ppt"));

        }else{

            List<PageInfo> pages = new ArrayList<PageInfo>();
            List<String> urls = new ArrayList<String>();
            for(ResPPTPage pg : result.getPages()){
                // Each page gets a fresh random id on every load, and its path is passed as the
                // second argument. The path is also kept in urls at the same index, so index i in
                // selectPage refers to urls entry i.
                pages.add(new PageInfo(UUID.randomUUID().toString(), pg.getPath(), null, 0));
                urls.add(pg.getPath());
            }
            view.showPages(pages);

            pptPlayer = new PageCache(urls, renderer, drawListener);
            pptPlayer.loadAll();
        }
    }

    @Override
    public synchronized void stop() {
        if(pptPlayer != null){
            pptPlayer.prepare();
            pptPlayer = null;
        }
    }

    @Override
    public void selectPage(int page) {
        if(pptPlayer != null) {
            pptPlayer.loadPage(page);
        }
    }


    /**
     * Chains two requests: the lesson is kept in a field while its PPT is fetched, so the callback
     * receives both together. The callback is reached only after both requests deliver a result.
     */
    private static class PptLoader{

        private final String lessonId;
        private final PptLoadCallback callback;
        private final ErrorHandler errorHandler;

        private Lesson lesson;
        private ResPPT ppt;

        public PptLoader(String lessonId, PptLoadCallback callback, ErrorHandler errorHandler){
            this.lessonId = lessonId;
            this.callback = callback;
            this.errorHandler = errorHandler;
        }

        public void load(){
            loadLesson();
        }

        private void loadLesson(){
            LessonRepository.getInstance().getLesson(lessonId, false, new LessonRepository.LessonCallback() {
                @Override
                public void onLoaded(Lesson lesson) {
                    PptLoader.this.lesson = lesson;
                    String id = lesson.getPpt();
                    // A lesson without a PPT id stops the chain here with NoPptError, and no PPT
                    // request is made.
                    if( id == null || id.length() == 0 ){
                        errorHandler.dispatch(new NoPptError(-1, "non ppt"));
                    }
                    else {
                        loadPpt(id);
                    }
                }
            }, errorHandler);
        }

        private void loadPpt(String id){
            new PptRequest(id, new PptListener() {
                @Override
                public void onPpt(ResPPT result) {
                    PptLoader.this.ppt = result;
                    callback.onLoaded(PptLoader.this.lesson, PptLoader.this.ppt);
                }
            }, errorHandler).fetchPpt();
        }


        public static interface PptLoadCallback{
            void onLoaded(Lesson lesson, ResPPT ppt);
        }

    }


}
